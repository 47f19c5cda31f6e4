package com.sg.norsalor.coa.ui.customers;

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
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.coa.model.visitorcustomer.VisitorCustomer;
import com.sg.norsalor.coa.model.visitorlogin.VisitorLoginResponse;
import com.sg.norsalor.coa.ui.orderhistory.OrderHistoryBrowserActivity;
import com.sg.norsalor.data.UserData;
import com.sg.norsalor.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.action.ActionItem;
import app.orderstatus.OrderViewUtils;
import app.selection.SelectableList;
import app.util.AppUtils;
import app.util.SessionManager;
import app.viewmodel.DataState;
import app.viewmodel.Status;
import app.viewmodel2.ViewModelHelper;
import app.visitor.CustomerSelectionListener;
import app.visitor.VisitorCustomerAdapter;
import app.visitor.VisitorCustomerPhoneDialog;
import app.visitor.VisitorCustomerViewModel;
import auth.AuthTokenProvider;
import auth.TokenProvider;

/**
 * The customers of one brand (argument "BRAND_ID"): the visitor logs in to the brand (its token is
 * kept per brand and goes with the later calls), then the brand's customers are paged in. A row's
 * action opens the customer's order history, a tap on its number the call dialog; the menu opens
 * the sort and filter dialogs.
 */
public class VisitorCustomersFragment extends BaseFragment implements TokenProvider, SelectableList,
        CustomerSelectionListener, VisitorCustomersFilterDialog.OnFilterChangedListener,
        VisitorCustomersSortDialog.OnSortChangedListener {

    private Long brandId;
    private Long salesOfficeId;
    private VisitorCustomerViewModel viewModel;
    private VisitorCustomerAdapter adapter;
    private ProgressBar progressBar;
    private TextView emptyView;
    private boolean observing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        brandId = getArguments().getLong("BRAND_ID");
        salesOfficeId = SessionManager.getInstance().getCurrentSalesOffice().getId();
        viewModel = ViewModelHelper.of(this, new VisitorCustomersViewModelFactory(this, salesOfficeId, brandId))
                .get(VisitorCustomerViewModel.class);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_visitor_customers, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        progressBar = view.findViewById(R.id.progress);
        emptyView = view.findViewById(R.id.emptyView);
        adapter = new VisitorCustomerAdapter(getContext(), this, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        observing = false;
        viewModel.loginResult.observe(getViewLifecycleOwner(), this::onLoginResult);
        UserData user = SessionManager.getInstance().getCurrentUser();
        viewModel.login(user.getSrvPk(), AppUtils.getAndroidId(getContext()), user.getPassword(), user.getCode(),
                String.valueOf(brandId));
        return view;
    }

    /** After the brand's login the customers are observed (once); a failed login shows the server's message. */
    private void onLoginResult(DataState<VisitorLoginResponse> state) {
        if (state == null) return;
        if (state.getStatus() == Status.SUCCESS && !observing) {
            observing = true;
            viewModel.getCustomersLiveData().observe(getViewLifecycleOwner(), this::showCustomers);
        } else if (state.getStatus() == Status.ERROR) {
            progressBar.setVisibility(View.GONE);
            OrderViewUtils.showServiceError(getActivity(), state.getError());
        }
    }

    private void showCustomers(PagedList<VisitorCustomer> customers) {
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(customers.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.submitList(customers);
    }

    /** The token of this brand's login. */
    @Override
    public String getToken() {
        return new AuthTokenProvider(getContext()).getAuthToken(brandId);
    }

    @Override
    public void onCustomerSelected(VisitorCustomer customer) {
        VisitorCustomerPhoneDialog.newInstance(customer).show(getChildFragmentManager(), "VisitorCustomerPhoneDialog");
    }

    /** One action a customer: the customer's order history. */
    @Nullable
    @Override
    public List<ActionItem> getItems(int position) {
        List<ActionItem> items = new ArrayList<>();
        items.add(new ActionItem(ActionItem.ActionType.DETAIL, R.string.order_history_title,
                R.drawable.ic_doc_item_detail, R.color.color_item_detail));
        return items;
    }

    @Override
    public void setItemType(int position, ActionItem.ActionType actionType) {
        if (actionType == ActionItem.ActionType.DETAIL) {
            Intent intent = new Intent(getActivity(), OrderHistoryBrowserActivity.class);
            intent.putExtra("VISITOR_CUSTOMER_DATA", adapter.getCurrentList().get(position));
            intent.putExtra("SALES_OFFICE_ID", salesOfficeId);
            intent.putExtra("BRAND_ID", brandId);
            startActivity(intent);
        }
    }

    /** The rows are the server's: closing a row's actions only redraws the row. */
    @Override
    public void removeItem(int position) {
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.visitor_customers_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.vis_customers_sort) {
            new VisitorCustomersSortDialog(getContext(), viewModel.sortData,
                    Collections.singletonList(R.string.sortOrder_notSorted_key), this).show();
            return true;
        } else if (item.getItemId() == R.id.vis_customers_filter) {
            new VisitorCustomersFilterDialog(getContext(), this).showFilterDialog(getChildFragmentManager(),
                    viewModel.filterData);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The dialogs wrote the choice into the view model's filter and sort: the list reloads with them. */
    @Override
    public void onFilterApplied() {
        viewModel.applyFilter();
    }

    @Override
    public void onFilterCancelled() {
        viewModel.resetFilter();
    }

    @Override
    public void onSortApplied() {
        viewModel.applyFilter();
    }

    @Override
    public void onSortCancelled() {
        viewModel.resetFilter();
    }
}
