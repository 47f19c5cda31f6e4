/*
 * Pager page for one definitive invoice item, using DrataNoItemSelectionFactory as its presenter,
 * whose createItemPresenter forces editing off. newInstance stores the flags, the current item,
 * its position, the document holder, the full item list, the currency title and the removed-items
 * cache in the arguments bundle under fixed keys. updateViews hides the no-items label after every
 * parent update.
 */
package app.dratano.itemeditor;

import app.model2.DrataNoItem;
import app.order.cache.OrderPolicyCache;
import app.norrilia.DocumentHolder;
import app.norrilia.DrataNoItemFragment;

import android.os.Bundle;
import android.view.View;

import com.sg.norsalor.R;

import java.io.Serializable;
import java.util.List;

public class DrataNoItemsPagerFragment extends DrataNoItemFragment {
    // region Lifecycle / State

    public DrataNoItemsPagerFragment() {
        super();
        this.presenter = new DrataNoItemSelectionFactory();
    }

    public static DrataNoItemsPagerFragment newInstance(
            boolean isCalculate, 
            boolean isViewOnly,
            DrataNoItem currentItem,
            int position, 
            DocumentHolder currentDoc, 
            List<DrataNoItem> allItem, 
            String currencyTitle,
            OrderPolicyCache removedItems) 
    {
        Bundle args = new Bundle();
        DrataNoItemsPagerFragment fragment = new DrataNoItemsPagerFragment();

        args.putBoolean("IS_CALCULATED", isCalculate);
        args.putBoolean("IS_VIEW_MODE", isViewOnly);
        args.putSerializable("EDITING_SALES_DOC_ITEM", currentItem);
        args.putInt("PAGER_CURRENT_POSITION", position);
        args.putSerializable("SALES_DOC_DATA_HOLDER", currentDoc);
        // The list is cast to Serializable, so a List implementation that is not serializable
        // throws ClassCastException here.
        args.putSerializable("CURRENT_SALES_DOC_ITEMS", (Serializable) allItem);
        args.putString("CURRENCY_TITLE", currencyTitle);
        args.putSerializable("REMOVED_SAVED_SALES_DOC_ITEMS", removedItems);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
    }

    @Override
    public void updateViews(boolean fullRefresh) {
        super.updateViews(fullRefresh);
        // Runs after the parent's update, so the no-items label stays hidden whatever the parent
        // set.
        rootView.findViewById(R.id.no_items_label).setVisibility(View.GONE);
    }

    // endregion
}
