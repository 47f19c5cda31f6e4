package com.sg.norsalor.ui.tour.touritem;

import app.model2.CountItem;
import app.model2.OrderDocument;
import app.sales.ServiceLocator;
import app.service.ReceiptRepository;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.base.BaseFragment;
import com.sg.norsalor.ui.components.RefreshableRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/** 
 * Fragment which displays the items of a distribution assignment, page by
 * page.
 * 
 */
public class TourItemListFragment2 extends BaseFragment implements
        RefreshableRecyclerView.OnLoadMoreListener {

    /**
     * An adapter for showing the items on UI.
     */
    private TourItemAdapter3 adapter;

    /**
     * Distribution Assignment document whose items are displayed in this
     * fragment.
     */
    private OrderDocument assignment;

    /**
     * View for display items.
     */
    private RefreshableRecyclerView recyclerView;

    /**
     * Inflate fragment.
     */
    private View rootView;

    /**
     * Instance of {@link ReceiptRepository} for loading the items of the
     * assignment.
     */
    private ReceiptRepository itemService = ServiceLocator.getReceiptRepository();

    private Timer timer = new Timer();

    /**
     * A {@link String} variable that holds search query.
     */
    private String searchText = "";

    /**
     * Number of loaded pages; each page holds 20 items.
     */
    private int page = 1;

    @Override
    public int getTitleRes() {
        return R.string.items_list;
    }

    public void loadItems() {
        new LoadItemsTask().execute();
    }

    /**
     * Gets called after {@link #onCreate(Bundle)} to get the view.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The hosting activity must be a BillOfLadingActivity; any other host fails this cast.
        assignment = ((BillOfLadingActivity) getActivity())
                .getDistributionAssignment();
        // rootView is set in onCreateView, which runs before this method, so it is not null here.
        recyclerView = rootView
                .findViewById(R.id.fragment_tour_item_list_recycler_item);
        adapter = new TourItemAdapter3();
        final LinearLayoutManager manager = new LinearLayoutManager(getContext());
        final DividerItemDecoration itemDecorator = new DividerItemDecoration(
                getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(itemDecorator);

        // Registering this fragment makes onLoadMore advance the page count when the list scrolls
        // near its end.
        recyclerView.setPageListener(this);
        loadItems();
    }

    /**
     * In Android {@link Fragment} lifecycle, the method gets called before
     * {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Returns the view that contains all graphical components of the
     * {@link Fragment}.
     * 
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_tour_item_list_recycler_item, container,
                false);
        return rootView;
    }

    @Override
    public void setArguments(final Bundle args) {
        super.setArguments(args);
    }

    @Override
    public void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onLoadMore(int requestedItemCount) {
        // Each call widens the request by 20 items: page 3 asks for the first 60, and the whole
        // list is replaced rather than appended.
        this.page++;
        loadItems();
    }

    /**
     * A class which extends to {@link AsyncTask} which runs in a separate
     * thread and loads the items of the assignment.
     */
    private class LoadItemsTask extends AsyncTask<Void, Void, List<CountItem>> {
        /**
         * Runs off the main thread; it must not touch views, only build the list handed to
         * onPostExecute.
         */
        @Override
        protected List<CountItem> doInBackground(final Void... params) {
            if (isCancelled()) {
                return null;
            }
            String[] searchTerms = null;
            // trim() never returns null, so this test always passes and an empty query still
            // yields a one-element term array.
            if (searchText.trim() != null) {
                searchTerms = searchText.split("\\s+");
            }
            List<CountItem> items = new ArrayList<CountItem>();
            try {
                // The limit is passed as text: on page 2 it is "40". A BusinessException leaves
                // the empty list in place, so the adapter is cleared instead of keeping stale
                // rows.
                items = itemService.searchAssignmentExtraInfos(assignment.getId(),
                        searchTerms, String.valueOf(20 * page));
            } catch (final BusinessException ex) {
            }
            return items;
        }

        @Override
        protected void onPostExecute(final List<CountItem> items) {
            // The task can finish after the fragment is detached; touching the adapter then would
            // act on a view that is gone.
            if (isAdded()) {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                // Re-enabled only after a load lands, so scrolling cannot fire another page
                // request while one is running.
                recyclerView.setLoadOnScroll(true);
            }
        }
    }

}
