/*
 * Shows a paged, date-filtered list of one visitor customer's past orders and opens a detail
 * screen when one is tapped. onCreate reads the customer, sales office and brand ids from the
 * activity's intent and builds the view model. onCreateView then relies on that view model: it
 * finds the views, subscribes to the load state and the paged list, and wires the date filter so a
 * range change writes both dates into the filter and runs a search. The fragment is also the token
 * provider given to the network client, and a help item starts a guide tour.
 */
package com.sg.norsalor.coa.ui.orderhistory;

import androidx.paging.PagedList;

import app.order.ui.OrderClickListener;
import app.order.ui.OrderHistoryAdapter;
import app.order.ui.OrderHistoryViewModel;

import auth.AuthTokenProvider;

import app.ui.helpers.UiHelper;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.coa.model.hisotry.Order;
import com.sg.norsalor.coa.model.visitorcustomer.VisitorCustomer;
import com.sg.norsalor.coa.ui.orderhistorydetail.OrderHistoryDetailActivity;
import com.sg.norsalor.ui.base.BaseFragment;
import com.sg.norsalor.ui.tour.touritem.TourItemAction;
import com.sg.norsalor.ui.tour.touritem.VisibleItemsProvider;

import java.util.ArrayList;
import java.util.List;

import app.daterange.DateRangeFilterView;
import app.daterange.DateRangeListener;

import app.viewmodel.Status;

import app.json.GuideProvider;
import app.viewmodel2.ViewModelHelper;
import showcase.GuideConfig;
import showcase.GuideHelper;

import org.jetbrains.annotations.NotNull;

import auth.TokenProvider;

public class OrderHistoryBrowserFragment extends BaseFragment implements TokenProvider, DateRangeListener,
        VisibleItemsProvider, OrderClickListener {

    private DateRangeFilterView dateFilter;
    private RecyclerView orderList;
    private TextView emptyText;
    private ProgressBar loadingProgress, errorProgress;
    private View rootView;

    private PagedList<Order> orders;
    private OrderHistoryAdapter adapter;
    private VisitorCustomer customer;
    private Long salesOfficeId;
    private Long brandId;
    private OrderHistoryViewModel viewModel;
    /**
     * True once the orders LiveData has an observer. That observer is tied to the fragment, not
     * its view, so it outlives view recreation. When onCreateView runs again, observeOrders runs a
     * search instead of adding a second observer, and onOrdersChanged feeds the newly built
     * adapter.
     */
    private boolean observing = false;

    /**
     * Runs for each child view the list attaches, not just the first, so the overlay is requested
     * again whenever rows appear, for example while scrolling.
     */
    static void onFirstItemAttached(OrderHistoryBrowserFragment fragment) {
        fragment.showTourOverlay();
    }

    private void attachScrollListener() {
        orderList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                onFirstItemAttached(OrderHistoryBrowserFragment.this);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {

            }
        });
    }

    /**
     * The first call registers the observer; every later call only reruns the search.
     */
    private void observeOrders() {
        if (!viewModel.filterData.isClean())
            viewModel.loadMore();

        if (!observing) {
            viewModel.getOrders().observe(this, this::onOrdersChanged);
            observing = true;
        } else {
            viewModel.search();
        }
    }

    /**
     * Needs orderList from initFilterAndList. The adapter is created before observing so the first
     * page delivered to onOrdersChanged has somewhere to go.
     */
    private void setupRecycler() {
        adapter = new OrderHistoryAdapter(getActivity(), this);
        orderList.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration dividerItem = new DividerItemDecoration(rootView.getContext(),
                DividerItemDecoration.VERTICAL);
        orderList.addItemDecoration(dividerItem);

        orderList.setAdapter(adapter);
        observeOrders();
    }

    private void bindViews() {
        emptyText = rootView.findViewById(R.id.find_text);
        loadingProgress = rootView.findViewById(R.id.loading_progress);
        errorProgress = rootView.findViewById(R.id.loading_error_progress);

        // The empty-text view doubles as a retry button, which matters when it shows the
        // data-not-found message after an error.
        emptyText.setOnClickListener(this::onRetryClick);
        // State is observed with the view lifecycle as owner, so updates stop when the view is
        // destroyed.
        viewModel.getState().observe(getViewLifecycleOwner(), this::onStateChanged);
    }

    /**
     * A new AuthTokenProvider is made on each call; brandId is -1 when the intent carried no brand
     * id.
     */
    @Override
    public String getToken() {
        return new AuthTokenProvider(getActivity()).getAuthToken(brandId);
    }

    /**
     * Must run after onCreate has read the intent, because the factory receives brandId, the
     * related customer's server id and salesOfficeId; customer must be non-null here.
     */
    private void initViewModel() {
        OrderHistoryBrowserViewModelFactory factory = new OrderHistoryBrowserViewModelFactory(this, brandId,
                customer.getRelatedCustomer().getServerId(), salesOfficeId);
        viewModel = ViewModelHelper.of(this, factory).get(OrderHistoryViewModel.class);
    }

    /**
     * Keeps the latest page list so getVisibleItems can check whether any orders exist.
     */
    private void onOrdersChanged(PagedList<Order> data) {
        orders = data;
        adapter.submitList(orders);
    }

    private void onRetryClick(View view) {
        viewModel.retry();
    }

    /**
     * With no items, loadingProgress is the loading indicator; once items exist, errorProgress is
     * shown instead while more load. On error or success with an empty list, emptyText shows
     * data_not_found or find_order. Any other status leaves visibility as it was.
     */
    private void onStateChanged(Status state) {
        if (state == Status.LOADING) {
            if (viewModel.isListEmpty()) {
                emptyText.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.VISIBLE);
                errorProgress.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.GONE);
                errorProgress.setVisibility(View.VISIBLE);
            }
        } else if (state == Status.ERROR) {
            if (viewModel.isListEmpty()) {
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(getActivity().getString(R.string.data_not_found));
                loadingProgress.setVisibility(View.GONE);
                errorProgress.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.GONE);
                errorProgress.setVisibility(View.GONE);
            }
        } else if (state == Status.SUCCESS) {
            if (viewModel.isListEmpty()) {
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(getActivity().getString(R.string.find_order));
                loadingProgress.setVisibility(View.GONE);
                errorProgress.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.GONE);
                errorProgress.setVisibility(View.GONE);
            }
        }
    }

    private void initFilterAndList() {
        // The fragment is passed as the range listener, so a change in the picked range calls
        // onRangeChanged.
        dateFilter = new DateRangeFilterView(this, rootView, this, "31");
        orderList = rootView.findViewById(R.id.order_list);
    }

    /**
     * The host activity must implement GuideProvider or the cast fails. The overlay anchors to
     * child 0, the first attached row view, which need not be adapter position 0 after scrolling;
     * with no children nothing is shown.
     */
    private void showTourOverlay() {
        GuideProvider activity = (GuideProvider) getActivity();
        if (orderList.getChildCount() > 0) {
            ViewGroup rootView = (ViewGroup) orderList.getChildAt(0);
            GuideHelper.show(activity.getGuide(), rootView, R.string.filter_guide_tour_title,
                    new GuideConfig.Builder().setPosition(0).build());
        }
    }

    @Override
    public void onRangeChanged() {
        viewModel.filterData.setFromDate(dateFilter.getStartDate());
        viewModel.filterData.setToDate(dateFilter.getEndDate());

        // Both dates are set before searching, so the search uses the complete new range.
        viewModel.search();
    }

    @Override
    public void onOrderClick(Order order) {
        // These extra keys must match the ones OrderHistoryDetailFragment reads in onCreate. The
        // customer id sent is the related customer's server id, the same one given to this list's
        // view model.
        Intent intent = new Intent(getActivity(), OrderHistoryDetailActivity.class);
        intent.putExtra("ORDER_HISTORY_DATA", order);
        intent.putExtra("SALES_OFFICE_ID", salesOfficeId);
        intent.putExtra("CUSTOMER_ID", customer.getRelatedCustomer().getServerId());
        intent.putExtra("BRAND_ID", brandId);
        startActivity(intent);
    }

    @Nullable
    @Override
    public List<TourItemAction> getVisibleItems() {
        // Returns null, not an empty list, when there are no orders; orders is null until the
        // first page arrives, so calling this earlier also returns null.
        List<TourItemAction> visibleItems = null;
        if (orders != null && !orders.isEmpty()) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) orderList.getLayoutManager();
            View firstCompletelyVisibleItemView;
            // If no row fits fully on screen, for example a row taller than the list, the first
            // partly visible row is used instead.
            if (layoutManager.findFirstCompletelyVisibleItemPosition() != RecyclerView.NO_POSITION) {
                firstCompletelyVisibleItemView = layoutManager
                        .findViewByPosition(layoutManager.findFirstCompletelyVisibleItemPosition());
            } else {
                firstCompletelyVisibleItemView = layoutManager
                        .findViewByPosition(layoutManager.findFirstVisibleItemPosition());
            }
            visibleItems = new ArrayList<>();
            // One tour item, pointing at the order_history_items_layout view inside that row.
            visibleItems.add(new TourItemAction(40,
                    firstCompletelyVisibleItemView.findViewById(R.id.order_history_items_layout)));
        }
        return visibleItems;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras default to 0 for the sales office and -1 for the brand; the customer
        // stays null if absent.
        customer = (VisitorCustomer) getActivity().getIntent().getSerializableExtra("VISITOR_CUSTOMER_DATA");
        salesOfficeId = getActivity().getIntent().getLongExtra("SALES_OFFICE_ID", 0);
        brandId = getActivity().getIntent().getLongExtra("BRAND_ID", -1);
        setHasOptionsMenu(true);
        initViewModel();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.home_menu, menu);
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        rootView = inflater.inflate(R.layout.order_history_browser_fragment, container, false);
        // Order matters: the list view must be found before the attach listener and adapter setup.
        initFilterAndList();
        attachScrollListener();
        bindViews();
        setupRecycler();

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.help:
                // visibleItems is null when no orders are loaded and is passed on as is.
                List<TourItemAction> visibleItems = getVisibleItems();
                UiHelper.showGuideTour(getActivity(), visibleItems);
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Help is enabled on every menu preparation, whether or not orders are loaded.
        menu.findItem(R.id.help).setEnabled(true);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }
}
