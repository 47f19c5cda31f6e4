/*
 * Creates item fragments for the assignment screens. The constructor installs
 * DrataNoItemSelectionFactory as presenter, and newInstance packs the screen state into the
 * arguments Bundle under fixed string keys.
 */
package app.ui.salesassignment;

import app.model2.DrataNoItem;
import app.order.cache.OrderPolicyCache;
import app.norrilia.DocumentHolder;
import app.norrilia.DrataNoItemFragment;

import android.os.Bundle;

import java.io.Serializable;
import java.util.List;

/**
 * Item fragment that always uses DrataNoItemSelectionFactory as its presenter.
 */
public class DrataNoItemSelectionFragment extends DrataNoItemFragment {

    public DrataNoItemSelectionFragment() {
        // Set in the constructor, so instances that Android recreates through the no-argument
        // constructor get the same presenter.
        presenter = new DrataNoItemSelectionFactory();
    }

    /**
     * removableDrataNoItems is an OrderPolicyCache, stored under REMOVED_SAVED_SALES_DOC_ITEMS.
     */
    public static DrataNoItemSelectionFragment newInstance(boolean isCalculated, boolean viewMode, DrataNoItem drataNoItem,
                                                            int pagerCurrentPosition, DocumentHolder drataNoDataHolder,
                                                            List<DrataNoItem> currentDrataNoItems,
                                                            String currencyText,
                                                            OrderPolicyCache removableDrataNoItems) {
        final Bundle bundle = new Bundle();
        final DrataNoItemSelectionFragment fragment = new DrataNoItemSelectionFragment();

        bundle.putBoolean("IS_CALCULATED", isCalculated);
        bundle.putBoolean("IS_VIEW_MODE", viewMode);
        bundle.putSerializable("EDITING_SALES_DOC_ITEM", drataNoItem);
        bundle.putInt("PAGER_CURRENT_POSITION", pagerCurrentPosition);
        bundle.putSerializable("SALES_DOC_DATA_HOLDER", drataNoDataHolder);
        // The cast throws ClassCastException if the given list implementation is not Serializable;
        // an ArrayList passes.
        bundle.putSerializable("CURRENT_SALES_DOC_ITEMS", (Serializable) currentDrataNoItems);
        bundle.putString("CURRENCY_TITLE", currencyText);
        bundle.putSerializable("REMOVED_SAVED_SALES_DOC_ITEMS", removableDrataNoItems);
        // Arguments are attached before the fragment is returned, so they are in place before it
        // is added to an activity.
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }
}
