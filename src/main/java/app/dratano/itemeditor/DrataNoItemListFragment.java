/*
 * Read-only items list for the definitive invoice: the list is disabled, the activity's bottom bar
 * is hidden, loadData loads nothing, and rows come from DrataNoItemListAdapter over
 * drataNoListener. Recommendation and validation do no checks: any suggestion appends a blank
 * DefinitiveInvoiceItem, and validateItem appends the item and returns true.
 */
package app.dratano.itemeditor;

import app.model2.DefinitiveInvoiceItem;
import app.model2.DrataNoItem;
import app.model2.SuggestionItem;
import dratano.items.DrataNoItemAdapter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.salesdoceditor.common.AbstractDrataNoItemsFragment;

import java.util.ArrayList;

public class DrataNoItemListFragment extends AbstractDrataNoItemsFragment {

    public DrataNoItemListFragment() {
        super();
        // The selection helper is set and onListReady is called in the constructor, before any
        // arguments or lifecycle callbacks reach the fragment.
        drataNoHelper = new DrataNoItemSelectionFactory();
        this.onListReady();
    }


    /**
     * Looks up bottomBar in the host activity, so it needs an attached activity whose layout
     * contains that view.
     */
    @Override
    public void updateBottomBarVisibility() {
        ((LinearLayout) getActivity().findViewById(R.id.bottomBar)).setVisibility(View.GONE);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected boolean isListEnabled() {
        return false;
    }
    
    @Override
    protected DrataNoItemAdapter createAdapter() {
        return new DrataNoItemListAdapter(drataNoListener);
    }

    @Override
    public void applyRecommendations(SuggestionItem recommendedItem, 
                                                    ArrayList<DrataNoItem> resultList) {
        resultList.add(new DefinitiveInvoiceItem());
    }

    @Override
    public Boolean validateItem(DrataNoItem item,  
            ArrayList<DrataNoItem> items, DialogInterface.OnClickListener reOrderListener) {
        items.add(item);
        return true;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }
}
