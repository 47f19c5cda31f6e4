/*
 * Fragment that shows receipt totals per receipt type for the filter and the table's date range.
 * fetchItems loads Edge rows from InventoryService.listTaxRoutes into reportData. onDataLoaded
 * fills the summary counts, the total amount and the current user's name. refreshList binds
 * reportData to the RecyclerView, and sortItems sorts it in place by the column and order chosen
 * from header clicks. reportService comes from config in onCreate, so fetching needs onCreate to
 * have run first. The print action hands the same list to the print activity.
 */
package com.sg.norsalor.ui.report.receipt;

import app.service.InventoryService;
import app.sales.ServiceLocator;
import app.ui.helpers.UiHelper;
import app.util.AppUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.print.layout.PrintReceiptReportPerReceiptTypeActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import model3.Edge;

import app.receipt3.ReceiptComparator;
import app.receipt3.ReceiptAdapter;
import app.receipt3.ReceiptScreenConfigImpl;
import app.util.SessionManager;

import report.FilteredReportFragment;
import report.SortableListFragment.SortOrder;

public class ReceiptReportPerReceiptTypeFragment extends
		FilteredReportFragment {

	private InventoryService reportService;
	/**
	 * Replaced whole on each successful fetch; the adapter and the print intent both read this
	 * list.
	 */
	private List<Edge> reportData = new ArrayList<Edge>();

	public ReceiptReportPerReceiptTypeFragment() {
		// Set in the constructor because onCreate reads config.getFilterModel.
		this.config = new ReceiptScreenConfigImpl();
	}

	private void printReport() {
		Intent intent = new Intent(getActivity(),
				PrintReceiptReportPerReceiptTypeActivity.class);
		// The cast requires reportData to be an ArrayList at runtime, because putExtra stores it
		// as a Serializable list.
		intent.putExtra("REPORT_DATA", (ArrayList<Edge>) reportData);
		startActivity(intent);
	}

	@Override
	public int getTitleRes() {
		return R.string.customer_report_receipts_type_main_title;
	}

	@Override
	protected void fetchItems() {
		try {
			// On failure reportData keeps its previous rows and an error dialog is shown.
			reportData = this.reportService.listTaxRoutes(this.filter,
					this.tableHelper.getStartDate(), this.tableHelper.getEndDate());
		} catch (BusinessException e) {
			UiHelper.showExceptionDialog(getActivity(), R.string.fetch_error, e);
		}
	}

	@Override
	protected void onDataLoaded() {
		try {
			// The summary views are looked up in the activity's layout, not in rootView.
			TextView receiptCountTextView = (TextView) getActivity()
					.findViewById(R.id.receipt_count);
			TextView receiptEntryCountTextView = (TextView) getActivity()
					.findViewById(R.id.receipt_entry_count);
			TextView receiptTotalAmountTextView = (TextView) getActivity()
					.findViewById(R.id.total_amount_summary);
			TextView customerName = (TextView) getActivity().findViewById(
					R.id.customer_name);
			// Count, entry count and sum are three separate service calls, all with the same
			// filter and dates.
			receiptCountTextView
					.setText(String.valueOf(reportService.countTaxes(
							this.filter, this.tableHelper.getStartDate(),
							this.tableHelper.getEndDate())));
			receiptEntryCountTextView.setText(String
					.valueOf(reportService.countTaxEntries(this.filter,
							this.tableHelper.getStartDate(),
							this.tableHelper.getEndDate())));
			receiptTotalAmountTextView.setText(AppUtils
					.formatDecimal(String.valueOf(reportService.sumTaxes(
							this.filter, this.tableHelper.getStartDate(),
							this.tableHelper.getEndDate()))));
			customerName.setText(SessionManager.getInstance()
					.getCurrentUser().getName());
		} catch (BusinessException e) {
			UiHelper.showExceptionDialog(getActivity(), R.string.fetch_error, e);
		}
	}

	@Override
	protected void refreshList() {
		// The list view is found and set up lazily on the first refresh.
		if (this.recyclerView == null) {
			this.recyclerView = (RecyclerView) this.getActivity()
					.findViewById(R.id.receipts_list);
			setupRecyclerView();
		}

		// The adapter is created once; later refreshes hand it the new list and redraw the whole
		// set.
		if (this.adapter == null) {
			this.adapter = new ReceiptAdapter(getActivity(), reportData);
			this.recyclerView.setAdapter(adapter);
		} else {
			this.adapter.setItems(reportData);
			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void bindViews() {
		// Starts on the receipt-type column in NotSorted order, with that header drawn in the
		// unsorted style.
		sortedColumn = "RECEIPT_TYPE";
		sortOrder = SortOrder.NotSorted;

		TextView receiptTypeTextView = (TextView) rootView
				.findViewById(R.id.receipt_type);
		applyNotSortedStyle(receiptTypeTextView);
	}

	@Override
	protected void initListeners() {
		final TextView receiptTypeTextView = (TextView) rootView
				.findViewById(R.id.receipt_type);
		// Each header passes its own key; resetSortColumn must recognize these same four keys.
		receiptTypeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onColumnSortClick("RECEIPT_TYPE", receiptTypeTextView);
			}
		});

		final TextView receiptTypeCountTextView = (TextView) rootView
				.findViewById(R.id.receipt_type_count);
		receiptTypeCountTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onColumnSortClick("RECEIPT_COUNT", receiptTypeCountTextView);
			}
		});

		final TextView receiptTotalAmountTextView = (TextView) rootView
				.findViewById(R.id.receipt_total_amount_column);
		receiptTotalAmountTextView
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onColumnSortClick("RECEIPT_TOTAL_AMOUNT",
								receiptTotalAmountTextView);
					}
				});

		final TextView receiptTotalAmountSumTextView = (TextView) rootView
				.findViewById(R.id.row_total_amount);
		receiptTotalAmountSumTextView
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onColumnSortClick("RECEIPT_TOTAL_AMOUNT_SUM",
								receiptTotalAmountSumTextView);
					}
				});
	}

	@Override
	protected void sortItems() {
		// Sorts reportData in place, which the adapter already shows.
		Collections.sort(reportData, new ReceiptComparator(sortedColumn,
				sortOrder));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cast to InventoryService; a config whose filter model is another type fails here.
		this.reportService = (InventoryService) this.config.getFilterModel();
		// Needed so print clicks reach onOptionsItemSelected.
		setHasOptionsMenu(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.print_report) {
			this.printReport();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void resetSortColumn(String sortedColumnHeader) {
		// Restores the unsorted style on the header of the given key; an unknown key changes
		// nothing.
		if (sortedColumnHeader.equalsIgnoreCase("RECEIPT_TYPE")) {
			TextView receiptTypeTextView = (TextView) rootView
					.findViewById(R.id.receipt_type);
			applyNotSortedStyle(receiptTypeTextView);
		} else if (sortedColumnHeader.equalsIgnoreCase("RECEIPT_COUNT")) {
			TextView receiptTypeCountTextView = (TextView) rootView
					.findViewById(R.id.receipt_type_count);
			applyNotSortedStyle(receiptTypeCountTextView);
		} else if (sortedColumnHeader.equalsIgnoreCase("RECEIPT_TOTAL_AMOUNT")) {
			TextView receiptTotalAmountTextView = (TextView) rootView
					.findViewById(R.id.receipt_total_amount_column);
			applyNotSortedStyle(receiptTotalAmountTextView);
		} else if (sortedColumnHeader
				.equalsIgnoreCase("RECEIPT_TOTAL_AMOUNT_SUM")) {
			TextView receiptTotalAmountSumTextView = (TextView) rootView
					.findViewById(R.id.row_total_amount);
			applyNotSortedStyle(receiptTotalAmountSumTextView);
		}
	}

	@Override
	public void setArguments(Bundle args) {
		// Only delegates to the base class.
		super.setArguments(args);
	}
}
