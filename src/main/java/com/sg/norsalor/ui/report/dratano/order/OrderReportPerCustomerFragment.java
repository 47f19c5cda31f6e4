/*
 * Backs the per-customer order report. fetchItems loads supplier entries for the current filter
 * and the helper's date range, then merges them into one row per store while adding to the totals.
 * onDataLoaded writes those totals into the activity's summary views, and refreshList binds the
 * rows to an adapter that is created once and reused. Sorting is chosen from the customer header's
 * popup menu (code or name) or the price header. The choice is kept in the inherited sortedColumn
 * and sortOrder fields and applied by sortItems.
 */
package com.sg.norsalor.ui.report.dratano.order;

import app.util.AppUtils;

import helpers.DialogHelper;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.BaseReportFragment;
import app.ui.DefaultLayoutConfig;
import app.workflow.Visit;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.report.dratano.DrataNoLineComparator;
import com.sg.norsalor.ui.report.dratano.DrataNoListAdapter2;
import com.sg.norsalor.ui.report.dratano.DrataNoProductDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import report.SortableListFragment.SortOrder;

public class OrderReportPerCustomerFragment extends BaseReportFragment {

	{ config = new DefaultLayoutConfig(); }

	@Override
	public int getTitleRes() {
		return R.string.order_report_per_customer_title;
	}

	@Override
	protected void fetchItems() {
		try {

			// If this call throws, visits keeps whatever it held before and an error dialog is
			// shown. The merge below still runs on that list.
			visits = presenter.listSupplierEntries(filter, tableHelper.getStartDate(), tableHelper.getEndDate());

			} catch (BusinessException e) {
				DialogHelper.showExceptionDialog(getActivity(), R.string.getting_data_fail_msg, e);

			}

		mergeDuplicateRows();

	}

	// Groups the rows by customer id, merging the rows of the same customer
	private void mergeDuplicateRows(){

		// The first visit of each store is stored as a copy. Later visits of the same store are
		// added onto that copy with addRowValues and addAmount. For example, visits for stores 5,
		// 7 and 5 give two rows, and the store-5 row holds the values of both store-5 visits.
		Map<Long, Visit> map = new HashMap<>();

		// Both lists are cleared first, so a reload does not stack rows on a previous load or keep
		// selections of rows that are gone.
		rows.clear();
		selectedRows.clear();

		for (Visit v : visits) {

			// Totals are added for every fetched visit before merging, so they count visits, not
			// merged rows.
			addToTotals(v);

			Long storeId = v.getStore().getId();

			if (map.containsKey(storeId)) {

				Visit existingVisit = map.get(storeId);

				addRowValues(existingVisit, v);
				addAmount(existingVisit, v);

			} else {

				map.put(storeId, v.copy());

			}
		}

		// Rows come out in HashMap iteration order, which is not defined.
		rows.addAll(map.values());

	}



	@Override
	protected void onDataLoaded() {

		TextView batch = (TextView) getActivity().findViewById(R.id.activity_total_volume);
		TextView batchTitle = ((TextView) getActivity().findViewById(R.id.activity_total_volume_title));
		TextView cases = (TextView) getActivity().findViewById(R.id.activity_total_rows_cases);
		TextView currency = (TextView) getActivity().findViewById(R.id.activity_total_cost);

		TextView visitNo = (TextView) getActivity().findViewById(R.id.visit_no_text);


        // The volume slot is relabelled as a line count and shows the number of merged rows.
        batchTitle.setText(R.string.report_line_count_title);
        batch.setText(String.valueOf(rowCount()));

		cases.setText(String.valueOf(totalQuantity()));
		currency.setText(AppUtils.formatDecimal(totalAmount()));

		try {
			visitNo.setText(String.valueOf(service.getCurrentDocumentId()));
		} catch (BusinessException e) {
			// If the current document id cannot be read, the visit-number field is blanked.
			visitNo.setText("");
		}

	}

    @Override
    protected void refreshList() {

        // The list is found in the activity layout and set up on first use only.
        if (recyclerView == null) {

            recyclerView = (RecyclerView) getActivity().findViewById(R.id.list);

            setupRecyclerView();
        }

        if (adapter == null) {

            adapter = new DrataNoListAdapter2(getActivity(), rows);

            recyclerView.setAdapter(adapter);
        }

        else {

            // Later refreshes hand the adapter the rows list and notify it, instead of building a
            // new adapter.
            adapter.setItems(rows);
            adapter.notifyDataSetChanged();
        }

    }

	@Override
	protected void bindViews() {
		// Puts the sort state back to customer name, unsorted. The menu listener also calls this
		// before loadData to undo a descending sort.
		sortedColumn = "CUSTOMER_NAME";
		sortOrder = SortOrder.NotSorted;
		applyNotSortedStyle((TextView) rootView.findViewById(R.id.customer_name));

	}

	@Override
	protected void initListeners() {

		final TextView customerNameView = (TextView) rootView.findViewById(R.id.customer_name);
		customerNameView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupMenu popupMenu = new PopupMenu(getActivity(), customerNameView, Gravity.RIGHT);
				popupMenu.setOnMenuItemClickListener(new CustomerSortMenuListener(customerNameView));
				popupMenu.getMenuInflater().inflate(R.menu.menu_sort_customer, popupMenu.getMenu());

				// When another column such as PRICE is sorted, sortOrder itself is set to
				// NotSorted here, so both menu entries read as not sorted.
				if (!(sortedColumn.equalsIgnoreCase("CUSTOMER_NAME") || sortedColumn.equalsIgnoreCase("CUSTOMER_CODE")))
					sortOrder = SortOrder.NotSorted;

				MenuItem item1 = popupMenu.getMenu().getItem(0);

				MenuItem item2 = popupMenu.getMenu().getItem(1);

				String item1BaseTitle = item1.getTitle().toString();

				String item2BaseTitle = item2.getTitle().toString();

				// Each entry's base title gets a suffix according to the current column and order.
				// For example, CUSTOMER_CODE descending leaves item 1 as "title - not sorted" and
				// replaces item 2 with the descending label.
				if (sortOrder.equals(SortOrder.NotSorted)) {

					item1.setTitle(item1BaseTitle + " - "
							+ getActivity().getString(R.string.sortOrder_notSorted_key));

					item2.setTitle(item2BaseTitle + " - "
							+ getActivity().getString(R.string.sortOrder_notSorted_key));
				}

				else if (sortOrder.equals(SortOrder.Ascending)) {

					if (sortedColumn.equalsIgnoreCase("CUSTOMER_NAME")) {

						item1.setTitle(item1BaseTitle
								+ " - "
								+ getActivity().getString(R.string.sortOrder_asccending_key));

						item2.setTitle(item2BaseTitle + " - "
								+ getActivity().getString(R.string.sortOrder_notSorted_key));
					} else {

						item1.setTitle(item1BaseTitle + " - "
								+ getActivity().getString(R.string.sortOrder_notSorted_key));

						item2.setTitle(item2BaseTitle
								+ " - "
								+ getActivity().getString(R.string.sortOrder_asccending_key));
					}

				}

				if (sortOrder.equals(SortOrder.Descending)) {

					if (sortedColumn.equalsIgnoreCase("CUSTOMER_NAME")) {

						item1.setTitle(getActivity().getString(R.string.menu_desc));
						item2.setTitle(item2BaseTitle + " - "
								+ getActivity().getString(R.string.sortOrder_notSorted_key));
					} else {

						item1.setTitle(item1BaseTitle + " - "
								+ getActivity().getString(R.string.sortOrder_notSorted_key));

						item2.setTitle(getActivity().getString(R.string.menu_desc));

					}

				}
				popupMenu.show();
			}
		});

		final TextView priceView = (TextView) rootView.findViewById(R.id.price_column);
		priceView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The price header passes the PRICE key to the inherited onColumnSortClick.
				// resetSortColumn recognises the same key.
				onColumnSortClick("PRICE", priceView);
			}
		});

	}

	@Override
	protected void sortItems() {

		// Sorts rows in place by the current column and order. The filter is also given to the
		// comparator.
		Collections.sort(rows, new DrataNoLineComparator(filter, sortedColumn, sortOrder));
	}

	@Override
	protected void resetSortColumn(String prevSortedColumn) {
		// Removes the sorted style from the header of the previous column. Both customer keys
		// share the name header, and an unknown key leaves every header unchanged.
		if (prevSortedColumn.equalsIgnoreCase("CUSTOMER_NAME") || prevSortedColumn.equalsIgnoreCase("CUSTOMER_CODE"))
			applyNotSortedStyle((TextView) rootView.findViewById(R.id.customer_name));

		else if (prevSortedColumn.equalsIgnoreCase("PRICE"))
			applyNotSortedStyle((TextView) rootView.findViewById(R.id.price_column));
	}

	/**
	 * Handles the customer popup menu. If a descending sort is active, either option resets to the
	 * unsorted name state and reloads. Otherwise it forwards its column key to onColumnSortClick
	 * with the header as anchor. It returns true for both known items and false for anything else.
	 */
	class CustomerSortMenuListener implements PopupMenu.OnMenuItemClickListener {

		private TextView anchor;

		public CustomerSortMenuListener(TextView anchor) {

			this.anchor = anchor;
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {

			switch (item.getItemId()) {

				case R.id.menu_firstSortOption:{

					if (sortOrder.equals(SortOrder.Descending)) {
						bindViews();
						loadData();
					}

					else {
						onColumnSortClick("CUSTOMER_CODE", anchor);
					}
					return true;

				}
				case R.id.menu_secondSortOption:{

				if (sortOrder.equals(SortOrder.Descending)) {
					bindViews();
					loadData();
				}

				else {
					onColumnSortClick("CUSTOMER_NAME", anchor);
				}
				return true;

			}
				default: {
					return false;
				}
			}

		}
	}

	@Override
	protected void openFilterDialog() {

		// The filter dialog receives the table helper and this fragment, and opens on the current
		// filter.
		new DrataNoProductDialog(getActivity(), tableHelper, this).showFilterDialog(getActivity()
				.getSupportFragmentManager(), filter);

		}

	@Override
	public void setArguments(Bundle bundle) {
		// Only calls the superclass.
		super.setArguments(bundle);
	}
}
