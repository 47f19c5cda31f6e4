/*
 * Backs the per-product order report. fetchItems loads supplier entries by route for the filter
 * and date range. It converts each visit to the filter's unit, adds it to the totals, and merges
 * visits into rows keyed by product, signature, payment and delivery state. The more-data toggle
 * flips showExtended, which adds signatures to the merge key, switches the adapter's extras, and
 * triggers a reload. Sorting comes from the product header menu (code or name) or the quantity,
 * unit and price headers. The choice is kept in the inherited sortedColumn and sortOrder and
 * applied by sortItems.
 */
package com.sg.norsalor.ui.report.dratano.order;

import app.util.AppUtils;
import app.util.Quad;

import helpers.DialogHelper;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.AlternateLayoutConfig;
import app.ui.BaseReportFragment;
import app.workflow.Visit;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.report.dratano.DrataNoComparator;
import com.sg.norsalor.ui.report.dratano.DrataNoFilterDialog;
import com.sg.norsalor.ui.report.dratano.DrataNoItemAdapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import report.SortableListFragment.SortOrder;

public class OrderReportPerProductFragment extends BaseReportFragment {

	{
		config = new AlternateLayoutConfig();
	}

	/**
	 * Starts off and is flipped by the more-data action. It is read by mergeDuplicateRows,
	 * refreshList and onPrepareOptionsMenu.
	 */
	private boolean showExtended = false;

	@Override
	public int getTitleRes() {
		return R.string.order_report_per_product_title;
	}

	@Override
	protected void fetchItems() {

		try {
			// If this call throws, visits keeps whatever it held before and an error dialog is
			// shown. The merge below still runs.
			visits = presenter.listSupplierEntriesByRoute(filter, tableHelper.getStartDate(), tableHelper.getEndDate());

		} catch (BusinessException e) {
			DialogHelper.showExceptionDialog(getActivity(), R.string.getting_data_fail_msg, e);
		}

		mergeDuplicateRows();

	}

	private void mergeDuplicateRows() {

		// Rows with an equal four-part key are merged into one.
		Map<Quad<Long, Long, Long, Long>, Visit> map = new HashMap<>();

		// Clearing first stops a reload from stacking rows or keeping selections of rows that are
		// gone.
		rows.clear();
		selectedRows.clear();

		for (Visit v : visits) {

			// Totals include every visit, not just the merged rows, in the unit the filter asks for.
			applyUnitForRow(v);
			addToTotals(v);
			// Starts at 0 and is set inside the key expression: it becomes 1 when the visit has a
			// delivery and stays 0 otherwise.
			long deliveryVisitId = 0;
			// The payment key is the unit's own id (PARENT_ID is the line's order, which would keep
			// each order's lines apart); 0 when it is not set.
			Long paymentId = 0L;
			if ((v.getPayment().getId()) != null)
				paymentId = v.getPayment().getId();

			// Rows are merged when item, signature (only in extended mode), payment and delivery state match
			Quad<Long, Long, Long, Long> key = new Quad<Long, Long, Long, Long>(v.getPayment().getProduct().getId(), showExtended
					&& v.getSignature() != null ? v.getSignature().getId().longValue() : 0L, paymentId,
					deliveryVisitId = v.getDelivery() != null ? 1 : deliveryVisitId);

			if (map.containsKey(key)) {
				Visit existingVisit = map.get(key);

				addRowValues(existingVisit, v);
				addAmount(existingVisit, v);

			} else {
				// The first visit for a key is stored as a copy. Later matches are added onto that
				// copy with addRowValues and addAmount.
				map.put(key, v.copy());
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

		String volume;

		String amount;

		// The volume slot is relabelled as a line count of the merged rows.
		batchTitle.setText(R.string.report_line_count_title);
		batch.setText(String.valueOf(rowCount()));

		volume = String.valueOf(rowCount());

		// Status code 4 prints the quantity with String.valueOf. Any other status formats it with
		// formatDecimalString. The cases field then shows the amount in parentheses followed by
		// the row count, for example "(amount) 3" for three rows.
		amount = filter.getStatusCode() == 4 ? String.valueOf(totalQuantity()) : app.ui.helpers.UiHelper.formatDecimalString(totalQuantity());

		cases.setText("(" + amount + ") " + volume);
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

		if (recyclerView == null) {

			// The list is found in the activity layout and set up only the first time.
			recyclerView = (RecyclerView) getActivity().findViewById(R.id.list);

			setupRecyclerView();
		}

		if (adapter == null) {

			// The adapter gets the filter and showExtended when it is created.
			adapter = new DrataNoItemAdapter(getActivity(), rows, filter, showExtended);

			recyclerView.setAdapter(adapter);

		}

		else {

			((DrataNoItemAdapter) adapter).setUnitFilter(filter);

			((DrataNoItemAdapter) adapter).setShowExtras(showExtended);

			adapter.setItems(rows);

			adapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void bindViews() {
		// Puts the sort state back to product name, unsorted. The menu listener also calls this
		// before loadData to undo a descending sort.
		sortedColumn = "PRODUCT_NAME";
		sortOrder = SortOrder.NotSorted;
		applyNotSortedStyle((TextView) rootView.findViewById(R.id.product_name));
	}

	@Override
	protected void initListeners() {

		final TextView productNameView = (TextView) rootView.findViewById(R.id.product_name);
		productNameView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupMenu popupMenu = new PopupMenu(getActivity(), productNameView, Gravity.RIGHT);
				popupMenu.setOnMenuItemClickListener(new ProductSortMenuListener(productNameView));
				popupMenu.getMenuInflater().inflate(R.menu.menu_sort_product, popupMenu.getMenu());

				// When another column is sorted, sortOrder itself is set to NotSorted here, so
				// both entries read as not sorted.
				if (!(sortedColumn.equalsIgnoreCase("PRODUCT_NAME") || sortedColumn.equalsIgnoreCase("PRODUCT_CODE")))
					sortOrder = SortOrder.NotSorted;

				MenuItem item1 = popupMenu.getMenu().getItem(0);

				MenuItem item2 = popupMenu.getMenu().getItem(1);

				String item1BaseTitle = item1.getTitle().toString();

				String item2BaseTitle = item2.getTitle().toString();

				// Each entry's base title gets a suffix according to the current column and order.
				// For example, PRODUCT_NAME ascending gives item 1 the ascending suffix and item 2
				// the not-sorted one.
				if (sortOrder.equals(SortOrder.NotSorted)) {

					item1.setTitle(item1BaseTitle + " - "
							+ getActivity().getString(R.string.sortOrder_notSorted_key));

					item2.setTitle(item2BaseTitle + " - "
							+ getActivity().getString(R.string.sortOrder_notSorted_key));
				}

				else if (sortOrder.equals(SortOrder.Ascending)) {

					if (sortedColumn.equalsIgnoreCase("PRODUCT_NAME")) {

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

					if (sortedColumn.equalsIgnoreCase("PRODUCT_NAME")) {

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

		final TextView quantityView = (TextView) rootView.findViewById(R.id.quantity);
		quantityView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The quantity, unit and price headers each pass their own key to the inherited
				// onColumnSortClick. resetSortColumn recognises the same keys.
				onColumnSortClick("QUANTITY", quantityView);
			}
		});

		final TextView unitView = (TextView) rootView.findViewById(R.id.unit_text);
		unitView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onColumnSortClick("UNIT", unitView);
			}
		});

		final TextView priceView = (TextView) rootView.findViewById(R.id.price_column);
		priceView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onColumnSortClick("PRICE", priceView);
			}
		});

	}

	@Override
	protected void sortItems() {

		// Sorts rows in place by the current column and order. The unit filter is also given to
		// the comparator.
		Collections.sort(rows, new DrataNoComparator(filter, sortedColumn, sortOrder));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_more_data:
			// Toggling reloads the data so rows are regrouped with or without signatures in the
			// key, then the menu is refreshed.
			showExtended = !showExtended;
			loadData();
			// Asking the activity to invalidate the menu makes onPrepareOptionsMenu run again, so
			// the icon matches the new mode.
			getActivity().invalidateOptionsMenu();
			return true;
		}

		// Other menu items go to the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// In extended mode the item shows the grey icon. Otherwise it shows the drawable that the
		// theme assigns to missingDataIcon.
		MenuItem item = menu.findItem(R.id.action_more_data);
		if (showExtended)
			item.setIcon(R.drawable.missing_data_grey_icon);
		else {
			int[] attributes = new int[] { R.attr.missingDataIcon };
			TypedArray ta = getActivity().obtainStyledAttributes(attributes);
			// -1 is returned if the theme gives no resource for the attribute.
			int resource = ta.getResourceId(0, -1);
			Drawable icon = AppCompatResources.getDrawable(getContext(), resource);
			// The TypedArray is recycled once the resource id has been read, as the platform
			// requires.
			ta.recycle();
			item.setIcon(icon);
		}
	}

	@Override
	protected void resetSortColumn(String prevSortedColumn) {

		// Removes the sorted style from the header of the previous column. Both product keys share
		// the name header, and an unknown key changes no header.
		if (prevSortedColumn.equalsIgnoreCase("PRODUCT_NAME") || prevSortedColumn.equalsIgnoreCase("PRODUCT_CODE"))
			applyNotSortedStyle((TextView) rootView.findViewById(R.id.product_name));

		else if (prevSortedColumn.equalsIgnoreCase("QUANTITY"))
			applyNotSortedStyle((TextView) rootView.findViewById(R.id.quantity));

		else if (prevSortedColumn.equalsIgnoreCase("UNIT"))
			applyNotSortedStyle((TextView) rootView.findViewById(R.id.unit_text));

		else if (prevSortedColumn.equalsIgnoreCase("PRICE"))
			applyNotSortedStyle((TextView) rootView.findViewById(R.id.price_column));

	}

	/**
	 * Handles the product popup menu. If a descending sort is active, either option resets to the
	 * unsorted name state and reloads. Otherwise it forwards PRODUCT_CODE or PRODUCT_NAME to
	 * onColumnSortClick with the header as anchor.
	 */
	class ProductSortMenuListener implements PopupMenu.OnMenuItemClickListener {

		private TextView anchor;

		public ProductSortMenuListener(TextView anchor) {
			this.anchor = anchor;
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			switch (item.getItemId()) {
			case R.id.menu_product_code_sort:{

			if (sortOrder.equals(SortOrder.Descending)) {
				bindViews();
				loadData();
			}

			else {
				onColumnSortClick("PRODUCT_CODE", anchor);
			}
			return true;

		}

		case R.id.menu_product_name_sort:{

		if (sortOrder.equals(SortOrder.Descending)) {
			bindViews();
			loadData();
		}

		else {
			onColumnSortClick("PRODUCT_NAME", anchor);
		}
		return true;

		}

			}
			// Items other than the two sort options return false, so the click is not consumed.
			return false;

		}
	}

	@Override
	protected void openFilterDialog() {

		// The filter dialog receives the table helper and this fragment, and opens on the current
		// filter.
		new DrataNoFilterDialog(getActivity(), tableHelper, this).showFilterDialog(getActivity()
				.getSupportFragmentManager(), filter);

	}

	@Override
	public void setArguments(Bundle bundle) {
		// Only calls the superclass.
		super.setArguments(bundle);
	}
}
