/*
 * Builds the item page fragment for a return permit and fixes its presenter in the constructor.
 * The factory packs the editing state into a Bundle under fixed string keys before the fragment is
 * handed back.
 */
package app.dratano.pelrivo;

import app.model2.DrataNoItem;
import app.norrilia.DocumentHolder;
import app.norrilia.DrataNoItemFragment;
import app.order.cache.OrderPolicyCache;

import android.os.Bundle;

import java.io.Serializable;
import java.util.List;

/**
 * Item page for return permits, using PelriVoItemsConfig as its presenter.
 */
public class PelriVoContainerFragment extends DrataNoItemFragment {
    public PelriVoContainerFragment() {
        this.presenter = new PelriVoItemsConfig();
    }

    public static PelriVoContainerFragment newInstance(boolean earlySettlement, boolean isCopy, DrataNoItem editingItem, int currentPosition, DocumentHolder documentHolder, List<DrataNoItem> itemList, String currencyRate, OrderPolicyCache removedSavedDrataNoItems) {
        Bundle args = new Bundle();
        PelriVoContainerFragment fragment = new PelriVoContainerFragment();
        // The keys do not match the parameter names: earlySettlement goes under IS_CALCULATED,
        // isCopy under IS_VIEW_MODE and currencyRate under CURRENCY_TITLE.
        args.putBoolean("IS_CALCULATED", earlySettlement);
        args.putBoolean("IS_VIEW_MODE", isCopy);
        args.putSerializable("EDITING_SALES_DOC_ITEM", editingItem);
        args.putInt("PAGER_CURRENT_POSITION", currentPosition);
        args.putSerializable("SALES_DOC_DATA_HOLDER", documentHolder);
        // The cast throws ClassCastException if the list implementation is not Serializable.
        args.putSerializable("CURRENT_SALES_DOC_ITEMS", (Serializable) itemList);
        args.putString("CURRENCY_TITLE", currencyRate);
        args.putSerializable("REMOVED_SAVED_SALES_DOC_ITEMS", removedSavedDrataNoItems);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setArguments(Bundle savedInstanceState) {
        super.setArguments(savedInstanceState);
    }
}
