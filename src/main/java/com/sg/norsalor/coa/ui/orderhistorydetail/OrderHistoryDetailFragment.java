/*
 * Shows one past order's details and its line items. onCreate reads the order and the ids from the
 * activity's intent, using the keys the list screen sets, and builds the view model, storing the
 * order id, sales office id and customer id on it. onCreateView finds the item list, prepares its
 * adapter, observes the detail result and asks for a reload. A success result stores the detail on
 * the view model and fills the views; an error shows a service error message.
 */
package com.sg.norsalor.coa.ui.orderhistorydetail;

import app.viewmodel.DataState;
import app.viewmodel.Status;

import app.order2.OrderDetailViewModel;
import app.order2.OrderItemAdapter;

import auth.AuthTokenProvider;

import app.util.DateTimeUtils;
import app.util.AppUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.orderstatus.OrderViewUtils;
import app.viewmodel2.ViewModelHelper;

import com.sg.norsalor.R;
import com.sg.norsalor.coa.model.hisotry.Order;
import com.sg.norsalor.coa.model.hisotry.OrderDetail;
import com.sg.norsalor.ui.base.BaseFragment;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

import auth.TokenProvider;

public class OrderHistoryDetailFragment extends BaseFragment implements TokenProvider {

    private RecyclerView itemsList;
    private View rootView;

    /**
     * Only the order's id is used, and it is handed to the view model.
     */
    private Order order;
    private OrderItemAdapter itemsAdapter;
    private Long salesOfficeId, customerId, brandId;
    private OrderDetailViewModel viewModel;

    /**
     * Observes with the view lifecycle, so each recreated view gets its own observer and a fresh
     * reload request.
     */
    private void observeDetail() {
        viewModel.detailResult.observe(getViewLifecycleOwner(), this::onDetailResult);
        viewModel.reload();
    }

    /**
     * The adapter is built here but attached to the list only in bindDetail after a successful
     * load, so the list shows nothing until then. Needs itemsList from initItemsView.
     */
    private void setupItemsList() {
        itemsAdapter = new OrderItemAdapter(getActivity());
        itemsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration dividerItem = new DividerItemDecoration(rootView.getContext(),
                DividerItemDecoration.VERTICAL);
        dividerItem.setDrawable(rootView.getContext().getResources().getDrawable(R.drawable.list_divider));
        itemsList.addItemDecoration(dividerItem);

        observeDetail();
    }

    @Override
    public String getToken() {
        // brandId is -1 when the intent had no brand id.
        return new AuthTokenProvider(getActivity()).getAuthToken(brandId);
    }

    /**
     * Needs order from onCreate to be non-null. The sales office id is stored as assignmentId and
     * the customer id as itemId.
     */
    private void initViewModel() {
        OrderHistoryDetailViewModelFactory factory = new OrderHistoryDetailViewModelFactory(this);
        viewModel = ViewModelHelper.of(this, factory).get(OrderDetailViewModel.class);
        viewModel.selectedId = order.getId();
        viewModel.assignmentId = salesOfficeId;
        viewModel.itemId = customerId;
    }

    private void onDetailResult(DataState dataState) {
        // The status is recorded on the view model for every result, before branching.
        viewModel.filter = dataState.getStatus();
        if (dataState.getStatus() == Status.SUCCESS) {
            viewModel.detail = (OrderDetail) dataState.getData();
            bindDetail();
        } else if (dataState.getStatus() == Status.LOADING) {
            // Nothing is shown while loading.
        } else if (dataState.getStatus() == Status.ERROR) {
            OrderViewUtils.showServiceError(getActivity(), dataState.getError());
        }
    }

    /**
     * With no detail or no track id, only emptyLayout is made visible and the other views stay as
     * laid out. Views hidden here for a missing shift or an empty description are never shown
     * again by later calls.
     */
    private void bindDetail() {
        ConstraintLayout detailLayout = rootView.findViewById(R.id.order_detail_layout);
        ConstraintLayout emptyLayout = rootView.findViewById(R.id.empty_layout);
        TextView statusText = rootView.findViewById(R.id.order_status_text);
        TextView trackIdText = rootView.findViewById(R.id.order_track_id);
        TextView dateText = rootView.findViewById(R.id.order_date_text);
        TextView deliveryDateText = rootView.findViewById(R.id.delivery_date_text);
        TextView shiftText = rootView.findViewById(R.id.shift_text);
        TextView shiftTitle = rootView.findViewById(R.id.shift_title);
        View shiftDivider = rootView.findViewById(R.id.shift_divider);
        TextView paymentText = rootView.findViewById(R.id.payment_text);
        TextView priceText = rootView.findViewById(R.id.price_text);
        TextView priceUnit = rootView.findViewById(R.id.price_unit);
        TextView descriptionText = rootView.findViewById(R.id.description_text);
        TextView descriptionTitle = rootView.findViewById(R.id.description_title);
        View descriptionDivider = rootView.findViewById(R.id.description_divider);
        TextView addressText = rootView.findViewById(R.id.address_text);
        OrderDetail detail = viewModel.detail;

        if (detail == null || detail.getTrackId() == null) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            detailLayout.setVisibility(View.VISIBLE);
            OrderViewUtils.setStatusText(detail.getOrderStatus(), statusText);
            trackIdText.setText(detail.getTrackId());
            dateText.setText(DateTimeUtils.formatDate(detail.getDate()));
            // A missing delivery date leaves the text as laid out rather than hiding it.
            if (detail.getDeliveryDate() != null)
                deliveryDateText.setText(DateTimeUtils.formatDate(detail.getDeliveryDate()));
            if (detail.getDistributionShift() != null)
                shiftText.setText(detail.getDistributionShift().getTitle());
            else {
                shiftText.setVisibility(View.GONE);
                shiftTitle.setVisibility(View.GONE);
                shiftDivider.setVisibility(View.GONE);
            }
            // A null price shows as 0 after decimal formatting.
            String priceTextStr = detail.getPrice() != null ? detail.getPrice().toString() : "0";
            priceText.setText(AppUtils.formatDecimal(priceTextStr));
            paymentText.setText(detail.getPaymentMethod());
            priceUnit.setText(R.string.monetary_unit);

            if (!detail.getDescription().equals(""))
                descriptionText.setText(detail.getDescription());
            else {
                descriptionText.setVisibility(View.GONE);
                descriptionTitle.setVisibility(View.GONE);
                descriptionDivider.setVisibility(View.GONE);
            }
            // The address is inserted into the R.string.address format string.
            addressText.setText(String.format(this.getResources().getString(R.string.address), detail.getAddress()));

            // Sorts the detail's own item list in place by the items' natural order before the
            // adapter receives it; the adapter is attached to the list only now.
            Collections.sort(detail.getItems());
            itemsAdapter.setItems(detail.getItems());
            itemsList.setAdapter(itemsAdapter);
        }
    }

    private void initItemsView() {
        itemsList = rootView.findViewById(R.id.order_history_item_list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        order = (Order) getActivity().getIntent().getSerializableExtra("ORDER_HISTORY_DATA");
        // Missing extras default to 0 for the sales office and customer and to -1 for the brand.
        salesOfficeId = getActivity().getIntent().getLongExtra("SALES_OFFICE_ID", 0);
        customerId = getActivity().getIntent().getLongExtra("CUSTOMER_ID", 0);
        brandId = getActivity().getIntent().getLongExtra("BRAND_ID", -1);
        setHasOptionsMenu(true);
        initViewModel();
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        rootView = inflater.inflate(R.layout.order_history_detail_fragment, container, false);
        // initItemsView must run first so setupItemsList has the list view.
        initItemsView();
        setupItemsList();

        return rootView;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }
}
