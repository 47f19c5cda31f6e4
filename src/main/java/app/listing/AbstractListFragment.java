/*
 * Shows a record's receipt entries in a list inside a subclass layout. onAttach reads the
 * PrintActivity's print data as an ExtendedRecord. onCreateView inflates getLayoutId, and loadList
 * fills detailsListView with the adapter that the subclass builds in createAdapter from the record
 * and its item list. When the layout has no such list view, the adapter is built but not attached.
 */
package app.listing;

import app.ledger.ExtendedRecord;
import app.ledger.ReceiptBase;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseFragment;
import com.sg.norsalor.ui.print.layout.PrintActivity;

import app.ui.helpers.UiHelper;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

/**
 * Abstract List Fragment
 *
 */
public abstract class AbstractListFragment extends BaseFragment {

    private ExtendedRecord model;
    private View rootView;

    @Override
    public int getTitleRes() {
        return 0;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        PrintActivity printActivity = (PrintActivity) activity;
        // Print data that is not an ExtendedRecord makes this cast throw ClassCastException.
        model = (ExtendedRecord) printActivity.getPrintData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(getLayoutId(), container, false);

        loadList();

        return rootView;
    }

    private void loadList() {
        android.widget.ListView listView = rootView.findViewById(R.id.detailsListView);

        List<ReceiptBase> lines = model.getItemList();
        ItemListAdapter listAdapter = createAdapter(model, lines);

        if (listView != null) {
            listView.setAdapter(listAdapter);
            // The helper is called after setAdapter, so it works on a list that already has its
            // adapter.
            UiHelper.fitListViewToContent(listView);
        }
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    /**
     * Get the layout ID
     *
     * @return the layout ID
     */
    protected abstract int getLayoutId();

    /**
     * Create the adapter for the List view
     *
     * @param model the record object
     * @param lines the data
     * @return the adapter
     */
    protected abstract ItemListAdapter createAdapter(ExtendedRecord model, List<ReceiptBase> lines);
}
