/*
 * Shows the items tab of a return permit with PelriVoItemsConfig as its helper, a disabled list,
 * no data loading and the bottom cart bar hidden. Rows are drawn by PelriVoItemAdapter.
 * validateItem accepts every item by appending it, and applyRecommendations ignores the suggestion
 * and appends one blank DefinitiveInvoiceItem.
 */
package app.dratano.pelrivo;

import app.model2.DefinitiveInvoiceItem;
import app.model2.DrataNoItem;
import app.model2.SuggestionItem;
import sales.items.SalesItemAdapter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.salesdoceditor.common.AbstractDrataNoItemsFragment;

import java.util.ArrayList;

public class PelriVoItemsFragment extends AbstractDrataNoItemsFragment {
    public PelriVoItemsFragment() {
        this.drataNoHelper = new PelriVoItemsConfig();
        // onListReady runs inside the constructor, before any arguments or views exist.
        onListReady();
    }

    @Override
    public void setArguments(Bundle savedInstanceState) {
        super.setArguments(savedInstanceState);
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected boolean isListEnabled() {
        return false;
    }

    @Override
    public Boolean validateItem(DrataNoItem item, ArrayList<DrataNoItem> itemList, DialogInterface.OnClickListener circleBounds) {
        // No check is made; each item is appended and accepted.
        itemList.add(item);
        return Boolean.TRUE;
    }

    @Override
    public void applyRecommendations(SuggestionItem suggestion, ArrayList<DrataNoItem> out) {
        // The suggestion is not read, so each call adds one blank item.
        DefinitiveInvoiceItem item = new DefinitiveInvoiceItem();
        out.add(item);
    }

    /**
     * The host activity must contain a LinearLayout with id shoppingCartLayout, or this throws
     * NullPointerException or ClassCastException.
     */
    @Override
    public void updateBottomBarVisibility() {
        ((LinearLayout) getActivity().findViewById(R.id.shoppingCartLayout)).setVisibility(View.GONE);
    }

    @Override
    protected SalesItemAdapter createAdapter() {
        // The adapter receives the drataNoListener held by the base fragment.
        return new PelriVoItemAdapter(this.drataNoListener);
    }
}
