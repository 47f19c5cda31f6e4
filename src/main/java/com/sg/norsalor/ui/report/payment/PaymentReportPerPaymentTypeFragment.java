/*
 * Lists route entries for the current filter and date range in a PaymentListAdapter and fills
 * summary counters for sales count, route entries, revenue and the signed-in user. It supports
 * sorting by three columns and opening a print preview of the loaded rows. onCreate must run
 * before loading, because it takes the OrderService from the config's filter model, and
 * fetchItems, onDataLoaded and refreshList all use it or its data.
 */
package com.sg.norsalor.ui.report.payment;

import app.util.AppUtils;

import app.ui.helpers.UiHelper;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model5.ItemRecord;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.print.layout.PrintPaymentReportPerPaymentTypeActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.service.OrderService;

import app.sales.ServiceLocator;
import app.util.SessionManager;

import app.ui.payments.InvoiceSpinnerController;
import app.ui.payments.PaymentListAdapter;
import app.ui.payments.PaymentSortComparator;
import app.ui.list.PaymentLayoutConfig;

import report.FilteredReportFragment;
import report.SortableListFragment;

public class PaymentReportPerPaymentTypeFragment extends FilteredReportFragment {

    private OrderService reportService;
    /**
     * Starts as an empty list, so the print preview and the first list refresh work before any
     * data has been loaded.
     */
    private List<ItemRecord> reportData = new ArrayList<>();

    public PaymentReportPerPaymentTypeFragment() {
        config = new PaymentLayoutConfig();
    }

    private void openPrintPreview() {
        Intent intent = new Intent(getActivity(), PrintPaymentReportPerPaymentTypeActivity.class);
        // The cast to ArrayList selects the Serializable overload of putExtra, so the rows are
        // sent as one serialized extra under the key the print activity reads.
        intent.putExtra("REPORT_DATA", (ArrayList) reportData);
        startActivity(intent);
    }

    @Override
    public int getTitleRes() {
        return R.string.report_shortage_title;
    }

    @Override
    protected void fetchItems() {
        try {
            // When the service throws, reportData keeps its previous rows and only the error
            // dialog is shown.
            reportData = reportService.listRouteEntries(filter, tableHelper.getStartDate(), tableHelper.getEndDate());
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(getActivity(), R.string.report_dialog_title, e);
        }
    }

    @Override
    protected void onDataLoaded() {

        try {
            // These counters are looked up in the activity's view hierarchy, not in the fragment's
            // rootView.
            TextView invoicesCount = (TextView) getActivity().findViewById(R.id.report_invoices_count);
            TextView invoicesRouteCount = (TextView) getActivity().findViewById(R.id.report_invoices_route_count);
            TextView invoicesTotal = (TextView) getActivity().findViewById(R.id.invoices_total_amount);
            TextView soldVisitor = (TextView) getActivity().findViewById(R.id.sold_visitor);

            invoicesCount.setText(String.valueOf(reportService.countSales(filter, tableHelper.getStartDate(), tableHelper.getEndDate())));
            invoicesRouteCount.setText(String.valueOf(reportService.countRouteEntries(filter, tableHelper.getStartDate(),
                    tableHelper.getEndDate())));
            // The revenue sum is turned into a string before being passed to the decimal
            // formatter.
            invoicesTotal.setText(AppUtils.formatDecimal(String.valueOf(reportService
                    .sumRevenue(filter, tableHelper.getStartDate(), tableHelper.getEndDate()))));
            soldVisitor.setText(SessionManager.getInstance().getCurrentUser().getName());
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(getActivity(), R.string.report_dialog_title, e);
        }
    }

    @Override
    protected void refreshList() {
        // The RecyclerView and adapter are created lazily on the first refresh. Later refreshes
        // swap in the new rows and redraw the whole list.
        if (recyclerView == null) {
            recyclerView = (RecyclerView) getActivity().findViewById(R.id.report_list);
            setupRecyclerView();
        }
        if (adapter == null) {
            adapter = new PaymentListAdapter(getActivity(), reportData);
            recyclerView.setAdapter((PaymentListAdapter) adapter);
        } else {
            adapter.setItems(reportData);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void bindViews() {
        // The default state is the payment type column, unsorted, with its header styled to match.
        sortedColumn = "PAYMENT_TYPE";
        sortOrder = SortableListFragment.SortOrder.NotSorted;

        applyNotSortedStyle((TextView) rootView.findViewById(R.id.payment_type_text));
    }

    @Override
    protected void initListeners() {
        final TextView paymentTypeText = (TextView) rootView.findViewById(R.id.payment_type_text);
        paymentTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These column keys must match those checked in resetSortColumn and those
                // understood by PaymentSortComparator.
                onColumnSortClick("PAYMENT_TYPE", paymentTypeText);
            }
        });

        final TextView paymentCountText = (TextView) rootView.findViewById(R.id.invoice_count_text);
        paymentCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onColumnSortClick("PAYMENT_COUNT", paymentCountText);
            }
        });

        final TextView paymentTotalAmountText = (TextView) rootView.findViewById(R.id.invoice_total_amount_text);
        paymentTotalAmountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onColumnSortClick("PAYMENT_TOTAL_AMOUNT", paymentTotalAmountText);
            }
        });
    }

    @Override
    protected void sortItems() {
        // Sorts reportData in place using the current column and order.
        Collections.sort(reportData, new PaymentSortComparator(sortedColumn, sortOrder));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The filter model from PaymentLayoutConfig is expected to be an OrderService; any other
        // type fails this cast.
        reportService = (OrderService) config.getFilterModel();
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_print_layout) {
            openPrintPreview();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void resetSortColumn(String sortColumn) {
        // Compared without regard to case; an unknown column leaves every header style as it is.
        if (sortColumn.equalsIgnoreCase("PAYMENT_TYPE")) {
            applyNotSortedStyle((TextView) rootView.findViewById(R.id.payment_type_text));
        } else if (sortColumn.equalsIgnoreCase("PAYMENT_COUNT")) {
            applyNotSortedStyle((TextView) rootView.findViewById(R.id.invoice_count_text));
        } else if (sortColumn.equalsIgnoreCase("PAYMENT_TOTAL_AMOUNT")) {
            applyNotSortedStyle((TextView) rootView.findViewById(R.id.invoice_total_amount_text));
        }
    }

    @Override
    protected void openFilterDialog() {
        // The filter dialog works on the shared tableHelper and the current filter, with this
        // fragment passed to the controller.
        new InvoiceSpinnerController(getActivity(), tableHelper, this).showFilterDialog(
                getActivity().getSupportFragmentManager(), filter);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }
}
