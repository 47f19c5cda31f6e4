/*
 * Base fragment for report tables with a date range and clickable column headers. onCreateView
 * inflates the layout from config. onActivityCreated then builds the date range view on that
 * layout, lets subclasses bind views and listeners, and loads the data. Each load runs fetchItems
 * and any active sort on a background thread, then on the UI thread hands the results to
 * subclasses and refreshes the filter view and the list. Clicking a header cycles its column
 * through ascending, descending and unsorted.
 */
package report;

import app.daterange.DateRangeFilterView;
import app.daterange.DateRangeListener;
import app.sales.ServiceLocator;
import app.service.DocumentService2;
import app.service.StockService;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseFragment;

public abstract class SortableListFragment extends BaseFragment implements DateRangeListener {
    public enum SortOrder {
        NotSorted,
        Ascending,
        Descending
    }

    protected DocumentService2 service = ServiceLocator.getDocumentService();
    protected StockService settings = ServiceLocator.getStockService();

    protected ReportListAdapter adapter;
    protected RecyclerView recyclerView;
    protected View rootView;
    protected DateRangeFilterView tableHelper;
    protected String sortedColumn;
    /**
     * Together with sortedColumn, this is the state that onColumnSortClick cycles and LoadDataTask
     * reapplies after each fetch.
     */
    protected SortOrder sortOrder;
    protected ReportScreenConfig config;

    @Override
    public void onRangeChanged() {
        // Every date range change refetches, keeping the current sort.
        loadData();
    }

    protected void setupRecyclerView() {
        // Does nothing if no RecyclerView was bound. Otherwise it sets a vertical linear layout
        // with dividers between rows.
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(dividerItemDecoration);
        }
    }

    protected void loadData() {
        LoadDataTask loadDataTask = new LoadDataTask();
        loadDataTask.execute();
    }

    protected void updateFilterView() {
    }

    /**
     * Each sort state has its own header look: an up or down triangle at the start on the button
     * color, or no icon on the table header color.
     */
    protected void applyAscendingStyle(TextView tvColumn) {
        tvColumn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_triangle, 0, 0, 0);
        tvColumn.setBackgroundColor(getActivity().getResources().getColor(R.color.dms_button));
    }

    protected void applyDescendingStyle(TextView tvColumn) {
        tvColumn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_triangle_desc, 0, 0, 0);
        tvColumn.setBackgroundColor(getActivity().getResources().getColor(R.color.dms_button));
    }

    protected void applyNotSortedStyle(TextView tvColumn) {
        tvColumn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        tvColumn.setBackgroundColor(getActivity().getResources().getColor(R.color.dms_table_header));
    }

    protected void onColumnSortClick(String column, TextView tvColumn) {
        // Switching to another column resets the old header and restarts the cycle, so the new
        // column begins at Ascending. Example: 'total' is Ascending; clicking 'total' again makes
        // it Descending, and clicking 'name' then resets 'total' and makes 'name' Ascending.
        if (sortedColumn != null && !sortedColumn.equalsIgnoreCase(column)) {
            resetSortColumn(sortedColumn);
            sortOrder = SortOrder.NotSorted;
        }
        sortedColumn = column;
        if (sortOrder.equals(SortOrder.NotSorted)) {
            sortOrder = SortOrder.Ascending;
            applyAscendingStyle(tvColumn);
        } else if (sortOrder.equals(SortOrder.Ascending)) {
            sortOrder = SortOrder.Descending;
            applyDescendingStyle(tvColumn);
        } else if (sortOrder.equals(SortOrder.Descending)) {
            sortOrder = SortOrder.NotSorted;
            applyNotSortedStyle(tvColumn);
        }

        // Returning to unsorted refetches to get the fetch order back, because sorting reorders
        // the items. The other two states sort in memory and redraw without fetching.
        if (sortOrder.equals(SortOrder.NotSorted)) {
            loadData();
        } else {
            sortItems();
            refreshList();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the rootView from onCreateView. The date range view is ready before bindViews and
        // loadData run.
        tableHelper = new DateRangeFilterView(this, rootView, this, true);
        bindViews();
        initListeners();
        loadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // config must be set before this runs; nothing in this class assigns it.
        rootView = inflater.inflate(config.getLayoutResId(), container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setArguments(Bundle savedInstanceState) {
        super.setArguments(savedInstanceState);
    }


    protected abstract void fetchItems();

    protected abstract void onDataLoaded();

    protected abstract void refreshList();

    protected abstract void bindViews();

    protected abstract void initListeners();

    protected abstract void sortItems();

    protected abstract void resetSortColumn(String column);

    protected class LoadDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread, so fetchItems and sortItems must not touch views.
            fetchItems();
            // Reapplies the chosen sort to the newly fetched items, so a reload keeps the order
            // the header shows.
            if (sortOrder != null && !sortOrder.equals(SortOrder.NotSorted)) {
                sortItems();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Skips the UI work if the fragment was detached during the load. Otherwise
            // onDataLoaded gets the results before the filter view and the list are redrawn.
            if (isAdded()) {
                onDataLoaded();
                updateFilterView();
                refreshList();
            }
        }
    }
}
