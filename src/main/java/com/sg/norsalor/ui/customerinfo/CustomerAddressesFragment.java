/*
 * Shows a customer's addresses in a list tab and controls when new ones can be added. onCreateView
 * inflates the layout, and onActivityCreated then builds the RecyclerView over the list returned
 * by customer.getAddresses(), the same list CustomerAddressDialog appends to. The add button opens
 * that dialog when the customer's state allows it. getStatus reports whether the tab's data can be
 * saved: it requires an address with priority above 1 unless the list is empty. The adapter is
 * refreshed on each visibility change, so appended addresses can appear.
 */
package com.sg.norsalor.ui.customerinfo;

import app.model2.Settings2;
import app.model2.NamedEntry;

import app.state.ReadinessChecks;

import helpers.DialogHelper;

import app.customer.address.CustomerAddressAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;

public class CustomerAddressesFragment extends CustomerInfoTabFragment {
    private CustomerAddressAdapter adapter;

    private void onAddClicked(View v) {
        openAddressDialog();
    }

    /**
     * Check constraints and open dialog
     */
    private void openAddressDialog() {
        // A customer already saved may add an address only when its stored status has the code
        // SENDING_CUSTOMER_TYPE and a sort key of "1"; a new customer with no id may always add
        // one.
        if (customer.getId() != null) {
            boolean ok = false;
            // The customer is looked up by its server id. Both the lookup result and its status
            // are dereferenced directly, so a null for either throws here.
            NamedEntry type = settings.findCustomer(customer.getServerId(), false).getStatus();
            String customerType = type.getSortKey();
            if (type.getCode().equals("SENDING_CUSTOMER_TYPE")
                    && customerType.equals("1")) {
                ok = true;
            }
            if (ok) {
                CustomerAddressDialog dialog = new CustomerAddressDialog(getActivity(),
                        customer);
                dialog.showDialog(this.getActivity().getSupportFragmentManager());
            } else {
                DialogHelper.showErrorDialog(getActivity(), R.string.title_validation_error,
                        R.string.error_address_distribution);
            }
        } else {
            CustomerAddressDialog dialog = new CustomerAddressDialog(getActivity(), customer);
            dialog.showDialog(this.getActivity().getSupportFragmentManager());
        }
    }

    private void setupRecycler() {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id
                .customer_info_recycler);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(),
                DividerItemDecoration.VERTICAL);
        // Editing rights for the list come from ReadinessChecks.canEdit on the customer id.
        adapter = new CustomerAddressAdapter(customer, customer.getAddresses(), getActivity(), ReadinessChecks.canEdit(customer.getId()), true, true, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(adapter);

        Button addAddressButton = (Button) view.findViewById(R.id.add_address_button);
        if (isEditable()) {
            addAddressButton.setEnabled(false);
        }
        addAddressButton.setOnClickListener(v -> onAddClicked(v));
    }

    @Override
    public int getTitleRes() {
        return R.string.tab_title_address;
    }

    @Override
    public ResultStatus getStatus() {
        // Priorities 2 and 3 come from the dialog's second and third type entries. Example:
        // addresses with priorities 1 and 3 pass. A list holding only priority-1 entries shows the
        // missing-primary error and returns ERROR. An empty list passes.
        if (customer.getAddresses().isEmpty()) {
            return ResultStatus.SUCCESS;
        } else {
            for (Settings2 address : customer.getAddresses()) {
                if (address.getPriority() > 1) {
                    return ResultStatus.SUCCESS;
                }
            }
        }
        DialogHelper.showErrorDialog(getActivity(), R.string.title_required, R.string.error_missing_primary_address);

        return ResultStatus.ERROR;
    }

    @Override
    public void onUserVisibilityChanged(boolean isVisibleToUser) {
        super.onUserVisibilityChanged(isVisibleToUser);
        // The adapter is refreshed each time the tab's visibility changes, whether
        // it is becoming visible or hidden.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // setupRecycler runs after onCreateView has stored the view it searches.
        super.onActivityCreated(savedInstanceState);
        setupRecycler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initData();
        this.view = inflater.inflate(R.layout
                .customer_info_addresses_fragment_layout, container, false);
        return this.view;
    }
}
