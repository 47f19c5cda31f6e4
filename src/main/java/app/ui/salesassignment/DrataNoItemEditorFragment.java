/*
 * Configures an assignment items screen: the finalize bar is hidden, items are appended without
 * checks, and rows are drawn through DrataNoItemAdapterFactory.
 */
package app.ui.salesassignment;

import app.model2.DefinitiveInvoiceItem;
import app.model2.DrataNoItem;
import app.model2.SuggestionItem;

import sales.items.SalesItemAdapter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.salesdoceditor.common.AbstractDrataNoItemsFragment;

import java.util.ArrayList;

/**
 * Items fragment with the list disabled and no data loading; it accepts every item and uses
 * DrataNoItemSelectionFactory as its helper.
 */
public class DrataNoItemEditorFragment extends AbstractDrataNoItemsFragment {

    public DrataNoItemEditorFragment() {
        super();
        drataNoHelper = new DrataNoItemSelectionFactory();
        // Runs in the constructor after the helper is set, so it happens before any arguments or
        // activity are attached.
        onListReady();
    }

    /**
     * getActivity() must be non-null and its layout must contain assignmentFinalize; otherwise the
     * cast or setVisibility throws NullPointerException.
     */
    @Override
    public void updateBottomBarVisibility() {
        ((LinearLayout) getActivity().findViewById(R.id.assignmentFinalize)).setVisibility(LinearLayout.GONE);
    }

    @Override
    protected boolean isListEnabled() {
        return false;
    }

    @Override
    protected void loadData() {

    }


    /**
     * Appends unconditionally, duplicates included, and never uses alertCallback.
     */
    @Override
    public Boolean validateItem(DrataNoItem item, ArrayList<DrataNoItem> items, DialogInterface.OnClickListener alertCallback) {
        items.add(item);
        return true;
    }

    /**
     * Ignores the suggestion and appends one new, empty DefinitiveInvoiceItem on each call.
     */
    @Override
    public void applyRecommendations(SuggestionItem suggestionItem, ArrayList<DrataNoItem> items) {
        items.add(new DefinitiveInvoiceItem());

    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    protected SalesItemAdapter createAdapter(){
        return new DrataNoItemAdapterFactory(drataNoListener);
    }
}
