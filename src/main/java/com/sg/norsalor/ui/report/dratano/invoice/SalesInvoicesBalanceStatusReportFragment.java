/*
 * Lists supplier notes for the chosen date range, one row per status, and relabels each row's
 * title from its name code. It also shows counts, totals and a capped credit sum. onCreate takes
 * the route report service from the layout config's filter model, so fetchItems needs onCreate to
 * have run. fetchItems fills contacts, which refreshList binds to an InvoiceDetailAdapter,
 * sortItems orders and onDataLoaded totals. The preview action sends the same list to a print
 * activity.
 */
package com.sg.norsalor.ui.report.dratano.invoice;

import app.util.AppUtils;

import helpers.DialogHelper;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.print.layout.PrintSalesInvoicesBalanceStatusReportActivity;
import com.sg.norsalor.ui.report.dratano.InvoiceComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.service.RouteReportService;

import app.workflow.Contact;

import report.FilteredReportFragment;
import report.SortableListFragment;

import app.ui.list.SummaryLayoutConfig;
import app.ui.list.InvoiceDetailAdapter;

public class SalesInvoicesBalanceStatusReportFragment extends FilteredReportFragment {

	/**
	 * Assigned in onCreate from config.getFilterModel(); it is null before then.
	 */
	private RouteReportService reportService;
	
	/**
	 * Shared by the list, totals, sorting and print preview; it starts as an empty ArrayList, so
	 * these work before the first fetch.
	 */
	private List<Contact> contacts = new ArrayList<Contact>();
	
	public SalesInvoicesBalanceStatusReportFragment() {
		config = new SummaryLayoutConfig();
	}

	private void openPrintPreview() {
		// The cast selects the Serializable putExtra overload under the key REPORT_DATA; it holds
		// only while contacts is an ArrayList.
		final Intent customerSellerInvoicesPreviewIntent = new Intent(getActivity(),
				PrintSalesInvoicesBalanceStatusReportActivity.class);
		customerSellerInvoicesPreviewIntent.putExtra("REPORT_DATA",
				(ArrayList<Contact>)contacts);
		startActivity(customerSellerInvoicesPreviewIntent);
	}
	
	@Override
	public int getTitleRes() {
		return 2131889025;
	}

	@Override
	protected void fetchItems() {
		try {
			// If listSupplierNotes throws BusinessException, contacts keeps its previous list and
			// an error dialog shows.
			contacts = reportService.listSupplierNotes(filter,
					tableHelper.getStartDate(), tableHelper.getEndDate());
			// Names "1", "2" and "3" map to three title strings, and any other name keeps its
			// title; every name must be non-null because equals is called on it.
			for (Contact contact : contacts) {
				if (contact.getName().equals("1"))
					contact.setTitle(getActivity().getResources().getString(
							2131886222));
				else if (contact.getName().equals("2"))
					contact.setTitle(getActivity().getResources().getString(
							2131888793));
				else if (contact.getName().equals("3"))
					contact.setTitle(getActivity().getResources().getString(
							2131889156));
			}
		} catch (BusinessException e) {
			DialogHelper.showExceptionDialog(getActivity(),
					2131886888, e);
		}
	}

	@Override
	protected void onDataLoaded() {
		final TextView countLabel = (TextView) getActivity().findViewById(
				R.id.total_amount_label);
		countLabel.setText(2131888740);
		final TextView countValue = (TextView) getActivity().findViewById(
				R.id.instance_count);
		final TextView totalValue = (TextView) getActivity().findViewById(
				R.id.total_amount_value);
		final TextView totalQuantity = (TextView) getActivity().findViewById(
				2131363586);
		final TextView companyNameValue = (TextView) this.getActivity().findViewById(
				R.id.company_name_value);

		double invoice = 0;
		long credit = 0;
		double totalInvoices = 0;
		for (Contact record : contacts) {
			// Each text value is parsed as a double and cut with longValue before summing, so
			// fractions drop; for example "12.7" adds 12.
			invoice += Double.valueOf(record.getPhone()).longValue();
			totalInvoices += Double.valueOf(record.getAddress()).longValue();
			// Per status row (the finder's text columns: phone the invoices' count, address their
			// total, city their receipts' total), the received credit counts up to the invoices'
			// total; for example receipts 500 on invoices of 300 add 300.
			long invoiceCredit = Double.valueOf(record.getCity()).longValue();
			// Adds the smaller of the two amounts
			if (Double.valueOf(record.getAddress()).longValue() > invoiceCredit)
				credit += Double.valueOf(record.getCity()).longValue();
			else
				credit += Double.valueOf(record.getAddress()).longValue();
		}
		// The label ids are reused: the count field shows the invoices' count and the quantity
		// field shows the credit sum.
		countValue
				.setText(DialogHelper.formatDecimalString(String.valueOf(invoice)));
		// The invoice total is formatted with DialogHelper, while the credit sum goes through
		// AppUtils.formatDecimal.
		totalValue.setText(DialogHelper.formatDecimalString(String
				.valueOf(totalInvoices)));
		totalQuantity.setText(AppUtils.formatDecimal(String.valueOf(credit)));
		try {
			companyNameValue.setText(settings.getDocument().getName());
		} catch (BusinessException e) {
			companyNameValue.setText("");
		}
	}

	@Override
	protected void refreshList() {
		// The recycler view and adapter are made once; later calls push the current contacts and
		// redraw the whole list.
		if (recyclerView == null) {
			recyclerView = getActivity()
					.findViewById(R.id.rvInvoiceList);
			setupRecyclerView();
		}
		if (adapter == null) {
			adapter = new InvoiceDetailAdapter(this.getActivity(), this.contacts);

			recyclerView.setAdapter((InvoiceDetailAdapter) adapter);
		} else {
			adapter.setItems(contacts);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void bindViews() {
		// Starts unsorted on the status type column.
		this.sortedColumn = "RECEIPT_STATUS_TYPE";
		this.sortOrder = SortableListFragment.SortOrder.NotSorted;

		TextView receiptStatusType = (TextView) rootView
				.findViewById(R.id.receipt_status_type);
		this.applyNotSortedStyle(receiptStatusType);
	}
	
	@Override
	protected void initListeners() {
		// Three headers sort by status type, invoice count and invoice total; these keys become
		// sortedColumn for InvoiceComparator and are matched in resetSortColumn.
		final TextView receiptStatusType = (TextView) rootView
				.findViewById(R.id.receipt_status_type);
		receiptStatusType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onColumnSortClick("RECEIPT_STATUS_TYPE", receiptStatusType);
			}
		});

		final TextView invoicesCount = (TextView) rootView
				.findViewById(R.id.quantity);
		invoicesCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onColumnSortClick("INVOICES_COUNT", invoicesCount);
			}
		});

		final TextView invoicesTotalAmount = (TextView) rootView
				.findViewById(R.id.price);
		invoicesTotalAmount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onColumnSortClick("INVOICES_TOTAL_AMOUNT", invoicesTotalAmount);
			}
		});
	}

	@Override
	protected void sortItems() {
		// Sorts contacts in place, so the print preview receives the rows in their displayed
		// order.
		Collections.sort(this.contacts, new InvoiceComparator(this.sortedColumn,
				this.sortOrder));
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before fetchItems uses reportService; the cast requires the config's filter
		// model to be a RouteReportService.
		reportService = (RouteReportService) config.getFilterModel();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_preview:
			// Opens the print preview with the current contacts list.
			openPrintPreview();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void resetSortColumn(String sortColumnName) {
		// Unknown keys leave every header style as it is.
		if (sortColumnName.equalsIgnoreCase("RECEIPT_STATUS_TYPE")) {
			TextView receiptStatusType = (TextView) rootView
					.findViewById(R.id.receipt_status_type);
			this.applyNotSortedStyle(receiptStatusType);
		} else if (sortColumnName.equalsIgnoreCase("INVOICES_COUNT")) {
			TextView invoicesCount = (TextView) rootView
					.findViewById(R.id.quantity);
			this.applyNotSortedStyle(invoicesCount);
		} else if (sortColumnName.equalsIgnoreCase("INVOICES_TOTAL_AMOUNT")) {
			TextView invoicesTotalAmount = (TextView) rootView
					.findViewById(R.id.price);
			this.applyNotSortedStyle(invoicesTotalAmount);
		}
	}

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);

    }
}
