/*
 * Loads supplier entries by route for the chosen date range and merges them into report rows,
 * which it shows in a sortable list with totals. fetchItems pulls the entries into visits and
 * calls buildRows. buildRows applies units, adds totals through addToTotals and collapses entries
 * with equal keys into rows. onDataLoaded writes the count and sums into activity views, and
 * refreshList binds rows to a DrataNoItemAdapter. The groupByDistributor flag is shared by the
 * merge key, the adapter and the merge icon, and the merge action flips it and reloads.
 */
package com.sg.norsalor.ui.report.dratano.invoice;

import app.util.Quad;
import app.util.AppUtils;

import helpers.DialogHelper;

import app.workflow.Visit;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.report.dratano.DrataNoComparator;
import com.sg.norsalor.ui.report.dratano.DrataNoFilterDialog;
import com.sg.norsalor.ui.report.dratano.DrataNoItemAdapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.ui.list.BaseDrataNoFragment;
import app.ui.list.SettlementLayoutConfig;

import report.SortableListFragment;
import report.SortableListFragment.SortOrder;

public class SalesInvoiceReportPerProductFragment extends
		BaseDrataNoFragment {

	/**
	 * When true, the signature id becomes the second key part, so rows split per distributor; the
	 * adapter gets the same flag as its extras setting.
	 */
	private boolean groupByDistributor = false;

	/**
	 * Uses the same SettlementLayoutConfig type as the per-product activity.
	 */
	public SalesInvoiceReportPerProductFragment() {
		config = new SettlementLayoutConfig();
	}

	// Merges rows sharing product, distributor, item and delivery keys.
	private void buildRows() {
		// Key is (product id, signature id or 0, parent-or-unit id, 1 if a delivery is set else
		// 0); entries with equal keys collapse into one row.
		Map<Quad<Long, Long, Long, Long>, Visit> rowsMap = new HashMap<Quad<Long, Long, Long, Long>, Visit>();
		// Both lists are cleared first, so each rebuild starts empty and any earlier selection is
		// dropped.
		rows.clear();
		selectedRows.clear();
		Long key4 = 0l;
		for (Visit contact : visits) {
			// Unit and totals are applied to every entry before merging, so the totals cover all
			// fetched entries and not just the merged rows.
			applyUnitForRow(contact);
			addToTotals(contact);

			Long key3 = 0l;
			// A line with a parent (PARENT_ID, 0 for none) groups under the parent's id;
			// otherwise under its unit's own id; 0 when none is set.
			if (contact.getParentId() != null && contact.getParentId() != 0) {
				key3 = contact.getParentId();
			} else if (contact.getPayment().getId() != null)
				key3 = contact.getPayment().getId();

			// Example: two entries for product 7, no parent, unit id 12, no delivery, with
			// grouping off both give (7, 0, 12, 0) and merge; with grouping on and signatures 3
			// and 4 they stay as two rows.
			Quad<Long, Long, Long, Long> key = new Quad<Long, Long, Long, Long>(
					contact.getPayment().getProduct().getId(), groupByDistributor
							&& contact.getSignature() != null ? contact
							.getSignature().getId().longValue() : 0L, key3,
					(key4 = contact.getDelivery() != null ? 1l : 0));
			// The first entry of a key stores contact.copy(); each later entry with that key adds
			// its row values and amount into that stored row.
			if (rowsMap.containsKey(key)) {
				Visit tmp = rowsMap.get(key);
				addRowValues(tmp, contact);
				addAmount(tmp, contact);
			} else
				rowsMap.put(key, contact.copy());
		}
		// HashMap values come out in no set order, so the displayed order depends on sortItems,
		// not on the fetch order.
		rows.addAll(rowsMap.values());
	}

	@Override
	public int getTitleRes() {
		return 2131889059;
	}

	@Override
	protected void fetchItems() {
		try {
			// On BusinessException an error dialog shows and visits keeps its earlier list;
			// buildRows still runs afterwards and rebuilds from that list.
			visits = presenter.listSupplierEntriesByRoute(filter, tableHelper.getStartDate(),
					tableHelper.getEndDate());
		} catch (BusinessException e) {
			DialogHelper.showExceptionDialog(getActivity(),
					2131886888, e);
		}
		buildRows();
	}

	@Override
	protected void onDataLoaded() {
		// All these views are found through the activity, not rootView, so the summary fields live
		// in the activity layout.
		final TextView countValue = (TextView) this.getActivity()
				.findViewById(R.id.instance_count);

		final TextView totalLabel = (TextView) this.getActivity().findViewById(
				R.id.total_amount_label);
		totalLabel.setText(2131888740);
		final TextView totalValue = (TextView) this.getActivity().findViewById(
				R.id.total_amount_value);
		final TextView amountValue = (TextView) this.getActivity().findViewById(
				2131363586);
		final TextView companyNameValue = (TextView) this.getActivity()
				.findViewById(R.id.company_name_value);

		// The count shows distinct keys, while the total field shows the quantity in parentheses
		// followed by the row count.
		countValue.setText(String.valueOf(this.countDistinctKeys()));
		final String quantityAsString = String.valueOf(this.rowCount());
		// Status code 4 shows the quantity as returned; every other status formats it with
		// DialogHelper.formatDecimalString.
		if (filter.getStatusCode() == 4)
			totalValue.setText("("
					+ this.totalQuantity() + ") "
					+ quantityAsString);
		else
			totalValue.setText("("
					+ DialogHelper.formatDecimalString(this.totalQuantity())
					+ ") " + quantityAsString);

		amountValue.setText(AppUtils.formatDecimal(this.totalAmount()));
		// If reading the document settings fails, the company name is left blank and no error is
		// shown.
		try {
			companyNameValue.setText(settings.getDocument().getName());
		} catch (BusinessException e) {
			companyNameValue.setText("");
		}
	}

	@Override
	protected void refreshList() {
		// The list view and adapter are built lazily once; later calls reuse the adapter and only
		// push the current filter, grouping flag and rows.
		if (recyclerView == null) {
			recyclerView = getActivity()
					.findViewById(R.id.rvPresaleDocumentsList);

			setupRecyclerView();
		}
		if (adapter == null) {
			adapter = new DrataNoItemAdapter(this.getActivity(), this.rows, filter,
					groupByDistributor);

			recyclerView.setAdapter((DrataNoItemAdapter) adapter);
		} else {
			((DrataNoItemAdapter) adapter).setUnitFilter(filter);
			((DrataNoItemAdapter) adapter).setShowExtras(groupByDistributor);
			// Since rows are rebuilt as a whole, the entire list is redrawn.
			adapter.setItems(rows);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void bindViews() {
		// Resets the sort state to unsorted on the product name column; the sort popup also calls
		// this to leave a descending sort.
		this.sortedColumn = "PRODUCT_NAME";
		this.sortOrder = SortableListFragment.SortOrder.NotSorted;

		TextView name = (TextView) rootView.findViewById(R.id.product_name);
		this.applyNotSortedStyle(name);
	}

	@Override
	protected void initListeners() {
		final TextView productNameView = (TextView) rootView
				.findViewById(R.id.product_name);
		// The product header opens a popup whose item 0 sorts by code and item 1 by name; each
		// title gets a suffix string chosen from the current sort state.
		productNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(getActivity(),
                        productNameView, Gravity.RIGHT);
                popup.setOnMenuItemClickListener(new SortMenuItemClickListener(productNameView));
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(2131623989, popup.getMenu());

                // A sort on any other column counts as unsorted here, so both entries get the same
                // suffix as when nothing is sorted.
                if ((!sortedColumn.equalsIgnoreCase("PRODUCT_NAME") && !sortedColumn.equalsIgnoreCase("PRODUCT_CODE")))
                    sortOrder = SortOrder.NotSorted;

                MenuItem sortItemByCode = popup.getMenu().getItem(0);
                MenuItem sortItemByName = popup.getMenu().getItem(1);
                String tmpCode = sortItemByCode.getTitle().toString();
                String tmpName = sortItemByName.getTitle().toString();

                // A new popup is inflated on every click, so the titles start from the menu
                // resource and the suffixes never pile up.
                if (sortOrder.equals(SortOrder.NotSorted)) {
                    sortItemByCode
                            .setTitle(tmpCode
                                    + " - "
                                    + getActivity().getString(
                                    2131886209).toString()
                    );
                    sortItemByName
                            .setTitle(tmpName
                                    + " - "
                                    + getActivity().getString(
                                    2131886209).toString()
                    );
                } else if (sortOrder.equals(SortOrder.Ascending)) {
                    // When sorted ascending by name, the code entry takes the second suffix string
                    // and the name entry takes the unsorted suffix; when sorted by code it is the
                    // reverse.
                    if (sortedColumn.equalsIgnoreCase("PRODUCT_NAME")) {
                        sortItemByCode
                                .setTitle(tmpCode
                                        + " - "
                                        + getActivity().getString(
                                        2131886775).toString()
                        );
                        sortItemByName
                                .setTitle(tmpName
                                        + " - "
                                        + getActivity().getString(
                                        2131886209).toString()
                        );
                    } else {
                        sortItemByCode
                                .setTitle(tmpCode
                                        + " - "
                                        + getActivity().getString(
                                        2131886209).toString()
                        );
                        sortItemByName
                                .setTitle(tmpName
                                        + " - "
                                        + getActivity().getString(
                                        2131886775).toString()
                        );
                    }
                }
                // When sorted descending, one entry's title is replaced outright by another string
                // instead of getting a suffix: the code entry when sorted by name, otherwise the
                // name entry.
                if (sortOrder.equals(SortOrder.Descending)) {
                    if (sortedColumn.equalsIgnoreCase("PRODUCT_NAME")) {
                        sortItemByCode
                                .setTitle(getActivity().getString(
                                        2131888936).toString());
                        sortItemByName
                                .setTitle(tmpName
                                        + " - "
                                        + getActivity().getString(
                                        2131886209).toString()
                        );
                    } else {
                        sortItemByCode
                                .setTitle(tmpCode
                                        + " - "
                                        + getActivity().getString(
                                        2131886209).toString()
                        );
                        sortItemByName
                                .setTitle(getActivity().getString(
                                        2131888936).toString());
                    }
                }

                popup.show();
            }
        });

		// The quantity, unit and price headers sort directly through onColumnSortClick; their
		// column keys match those handled in resetSortColumn.
		final TextView quantityView = (TextView) rootView
				.findViewById(R.id.quantity);
		quantityView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onColumnSortClick("QUANTITY", quantityView);
			}
		});

		final TextView unitView = (TextView) rootView.findViewById(R.id.unit);
		unitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onColumnSortClick("UNIT", unitView);
			}
		});

		final TextView priceView = (TextView) rootView.findViewById(R.id.price);
		priceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onColumnSortClick("PRICE", priceView);
			}
		});
	}

	@Override
	protected void sortItems() {
		// Sorts rows in place; the comparator is also given the current filter along with the
		// column and order.
		Collections.sort(this.rows, new DrataNoComparator(filter,
				this.sortedColumn, this.sortOrder));
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_merge:
				// Toggling flips the flag and reloads so rows are regrouped with the new key.
				groupByDistributor = !groupByDistributor;
				loadData();
				// The options menu is invalidated so that onPrepareOptionsMenu picks the merge
				// icon for the new flag value.
				getActivity().invalidateOptionsMenu();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(final Menu menu) {
		super.onPrepareOptionsMenu(menu);
		final MenuItem mergeGroup = menu.findItem(R.id.action_merge);
		if (groupByDistributor)
			mergeGroup.setIcon(2131231339);
		else {
			// When not grouping, the icon comes from a theme attribute; -1 is returned as the id
			// if the theme doesn't define it.
			int[] attrs = new int[]{2130968699};
			TypedArray ta = getActivity().obtainStyledAttributes(attrs);
			int drawableFromThemeResourceId = ta.getResourceId(0, -1);
			Drawable drawableFromThemeResource = AppCompatResources
					.getDrawable(getContext(), drawableFromThemeResourceId);
			// The TypedArray is recycled only after the resource id has been read and its drawable
			// loaded.
			ta.recycle();
			mergeGroup.setIcon(drawableFromThemeResource);
		}
	}

	@Override
	protected void resetSortColumn(String sortColumnName) {
		// Both code and name sorts map to the single product name header, since one header serves
		// both through the popup; unknown keys change nothing.
		if (sortColumnName.equalsIgnoreCase("PRODUCT_NAME")
				|| sortColumnName.equalsIgnoreCase("PRODUCT_CODE")) {
			TextView name = (TextView) rootView.findViewById(R.id.product_name);
			this.applyNotSortedStyle(name);
		} else if (sortColumnName.equalsIgnoreCase("QUANTITY")) {
			TextView quantity = (TextView) rootView.findViewById(R.id.quantity);
			this.applyNotSortedStyle(quantity);
		} else if (sortColumnName.equalsIgnoreCase("UNIT")) {
			TextView unit = (TextView) rootView.findViewById(R.id.unit);
			this.applyNotSortedStyle(unit);
		} else if (sortColumnName.equalsIgnoreCase("PRICE")) {
			TextView price = (TextView) rootView.findViewById(R.id.price);
			this.applyNotSortedStyle(price);
		}
	}

	@Override
	protected void openFilterDialog() {
		// The dialog gets the table helper and this fragment, and is then shown with the current
		// filter.
		DrataNoFilterDialog filterDialog = new DrataNoFilterDialog(getActivity(), tableHelper, this);
		filterDialog.showFilterDialog(getActivity().getSupportFragmentManager(), filter);
	}

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);

    }

    /**
     * Handles picks from the product header popup; the anchor header is the view passed on to
     * onColumnSortClick.
     */
    class SortMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        private TextView anchorView;

        public SortMenuItemClickListener(TextView anchorView) {
            this.anchorView = anchorView;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_sort_code:
                    // Picking either entry while a descending sort is active goes back to unsorted
                    // through bindViews and reloads; otherwise the pick sorts by that column.
                    if (sortOrder.equals(SortOrder.Descending)) {
                        bindViews();
                        loadData();
                        return true;
                    } else {
                        onColumnSortClick("PRODUCT_CODE", anchorView);
                        return true;
                    }

                case R.id.action_sort_name:
                    if (sortOrder.equals(SortOrder.Descending)) {
                        bindViews();
                        loadData();
                        return true;
                    } else {
                        onColumnSortClick("PRODUCT_NAME", anchorView);
                        return true;
                    }
            }
            // Other item ids are not consumed, so the popup passes them on.
            return false;
        }
    }
}
