/*
 * Shows an invoice's line items in a list inside a subclass layout. onAttach takes the print data
 * from the PrintActivity as an InvoiceLine. onCreateView inflates getLayoutId and calls loadList,
 * which asks the subclass for an adapter through createAdapter and attaches it to itemsListView.
 * If the layout lacks that list, the adapter is still built but never attached.
 */
package app.listing;

import app.ledger.InvoiceLine;
import app.ledger.LineItem;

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
 * Abstract item List Fragment
 *
 */
public abstract class AbstractItemListFragment extends BaseFragment {

    private InvoiceLine model;
    private View rootView;

    @Override
    public int getTitleRes() {
        return 0;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        PrintActivity printActivity = (PrintActivity) activity;
        // The print data must be an InvoiceLine, or this cast throws ClassCastException.
        model = (InvoiceLine) printActivity.getPrintData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(getLayoutId(), container, false);

        loadList();

        return rootView;
    }

    private void loadList() {
        android.widget.ListView listView = rootView.findViewById(R.id.itemsListView);

        List<LineItem> lines = model.getLineList();
        // The adapter is created before the null check, and an AbstractItemAdapter sorts the lines
        // it is given in its constructor.
        AbstractItemAdapter listAdapter = createAdapter(model, lines);

        if (listView != null) {
            listView.setAdapter(listAdapter);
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
    protected abstract AbstractItemAdapter createAdapter(InvoiceLine model, List<LineItem> lines);
}
