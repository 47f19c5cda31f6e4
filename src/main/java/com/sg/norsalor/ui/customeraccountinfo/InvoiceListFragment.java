/*
 * Base for fragments that list a customer's invoices in a RecyclerView and reload them on a
 * background task. Subclasses supply the layout, the multi-choice listener, the unsettled-filter
 * flag and a hook that runs before each load result reaches the adapter. onCreateView resolves the
 * customer, then setupRecyclerView starts a full load and builds the adapter. InvoiceListLoadTask
 * either replaces the whole list or swaps one entry, then hands the list to the adapter. Tapping
 * an item opens LatestInvoicesItemsActivity at the tapped position.
 */
package com.sg.norsalor.ui.customeraccountinfo;

import app.action.ActionItem;
import app.sales.ServiceLocator;
import app.model2.Customer2;
import app.model2.Order4;
import app.tour.Refreshable;
import app.ui.base.AdapterHelper;
import app.ui.base.ItemSelectionListener;
import app.service.CustomerRepository;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class InvoiceListFragment extends BaseFragment implements
        Refreshable, ItemSelectionListener {

    protected Customer2 customerData;
    /**
     * A full reload replaces this reference, so the adapter is handed the current list after every
     * load rather than keeping the one it was built with.
     */
    protected List<Order4> invoices = new ArrayList<Order4>();
    protected RecyclerView recyclerView;
    protected ReceiptListAdapter adapter;
    protected View rootView;

    private CustomerRepository invoiceService = ServiceLocator
            .getCustomerRepository();

    protected abstract int getLayoutResId();

    protected abstract AbsListView.MultiChoiceModeListener createMultiChoiceListener();

    protected abstract boolean isUnsettledFilter();

    protected abstract void onInvoicesLoaded();

    @Override
    public void updateItems(int position, ActionItem.ActionType... actionTypes) {
        AdapterHelper.bindItems(this, position, actionTypes);
    }

    @Override
    public void refresh() {
        new InvoiceListLoadTask().execute();
    }

    /**
     * The pager receives the inverse of isUnsettledFilter() as its filter flag, so a subclass
     * returning false opens a pager filtered to unsettled invoices. The position indexes the
     * pager's own loaded list, so it lands on the same invoice only when both lists hold the same
     * invoices in the same order.
     */
    @Override
    public void onDetail(int position) {
        Intent intent = new Intent(getActivity(),
                LatestInvoicesItemsActivity.class);
        intent.putExtra("FILTER_UNSETTLED_INVOICES",
                !isUnsettledFilter());
        intent.putExtra("LATEST_INVOICES_INFO_LIST_INDEX", position);
        intent.putExtra("CUSTOMER_DATA", customerData);
        getActivity().startActivity(intent);
    }

    /**
     * Needs the adapter, which exists only after onCreateView has run setupRecyclerView.
     */
    public void selectById(Long id) {
        adapter.selectReceiptById(id);
    }

    /**
     * Same full reload as refresh(), under another name.
     */
    public void refresh2() {
        new InvoiceListLoadTask().execute();
    }

    /**
     * The load can start before the adapter exists because onPostExecute is posted to the UI
     * thread. It cannot run until this method, itself on the UI thread, has returned with adapter
     * assigned.
     */
    protected void setupRecyclerView() {
        refresh();
        adapter = new ReceiptListAdapter(getActivity(), customerData,
                invoices, createMultiChoiceListener(), isUnsettledFilter());
        adapter.setDetailListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Reloads a single invoice in place. recentRecord is its id and is narrowed to int, so it
     * reaches the task intact only when it fits in an int.
     */
    public void refreshItem(int itemPosition, long recentRecord) {
        new InvoiceListLoadTask().execute(itemPosition, (int) recentRecord);
    }

    public void setCustomerData(Customer2 customerData) {
        this.customerData = customerData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutResId(), container, false);

        // Falls back to the host activity's intent when neither setCustomerData nor setArguments
        // supplied a customer.
        if (customerData == null)
            customerData = (Customer2) getActivity().getIntent()
                    .getSerializableExtra("CUSTOMER_DATA");

        recyclerView = (RecyclerView) rootView
                .findViewById(R.id.receiptlist_recyclerView);

        setupRecyclerView();
        return rootView;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        customerData = (Customer2) args
                .getSerializable("CUSTOMER_DATA");
    }

    protected class InvoiceListLoadTask extends AsyncTask<Integer, Void, Void> {

        /**
         * Only a full reload records a failure here; a failed single-invoice lookup leaves the old
         * entry in place and shows no message.
         */
        private BusinessException loadError;

        @Override
        protected Void doInBackground(Integer... params) {
            // With no customer the task loads nothing, and onPostExecute still hands the unchanged
            // list to the adapter.
            if (customerData != null) {
                // With params, reload one invoice: params[0] is its list position, params[1] its id
                if (params.length > 0) {
                    if (params[1] != null) {
                        Order4 result = null;
                        try {
                            result = invoiceService.findCustomerOrder(
                                    customerData.getId(),
                                    true, params[1].longValue());
                        } catch (BusinessException exception) {
                        }
                        if (result != null) {
                            // The position must still lie inside the list, or set throws
                            // IndexOutOfBoundsException.
                            invoices.set(params[0], result);
                        }
                    }
                } else {
                    try {
                        invoices = invoiceService.listCustomerInvoices(
                                customerData.getId(), true);
                    } catch (BusinessException exception) {
                        loadError = exception;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // All UI work is skipped when the fragment was detached during the load, since
            // getActivity() may then be null.
            if (InvoiceListFragment.this.isAdded()) {
                // The subclass hook runs before the adapter sees the new list.
                onInvoicesLoaded();
                adapter.setReceipts(invoices);
                adapter.notifyDataSetChanged();
                if (loadError != null) {
                    Toast.makeText(getActivity(), loadError.getMessage(getActivity()),
                            Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

}
