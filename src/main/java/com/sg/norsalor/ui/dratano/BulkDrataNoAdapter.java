/*
 * Lists products for a document in one of two modes, chosen once from the vehicle-check warning
 * setting. In bulk mode the count is the repository total, and rows are paged in from the
 * repository as they are drawn; a background label task formats each page's quantity labels and
 * then refreshes the visible rows. Otherwise the whole sorted product list is loaded once through
 * the sorter, pending items with a zero amount are dropped, and labels come from the sorter's
 * results. Both modes share a label map keyed by id, and the search filter rebuilds the item list
 * for the new search tokens.
 */
package com.sg.norsalor.ui.dratano;

import app.distribution.query.ProductUnits;
import app.model2.Product2;
import app.model2.DrataNoItem;
import app.order.cache.OrderPolicyCache;
import app.pricing2.StockAllocator;
import app.product.expiry.SalesItemSorter;
import app.sales.ServiceLocator;
import app.ui.helpers.UiHelper;
import app.ui.vehicle.VehicleQuantityFormatter;
import app.util.AppUtils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BulkDrataNoAdapter extends BaseDrataNoItemAdapter {
	/**
	 * Created on the first getFilter call and reused after that.
	 */
	private Filter filter;

	/**
	 * Cached vehicle-check warning setting; it stays null until isBulkMode first reads it.
	 */
	private Boolean bulkMode = null;
	private HashMap<Long, String> labels;
	private ListView listView;
	/**
	 * Full sorted list kept in non-bulk mode, so each search filters from it rather than from
	 * already filtered items.
	 */
	private List<Product2> allItems;

	private SalesItemSorter sorter;
	private OrderPolicyCache formBean;
	private boolean readOnly;
	private DrataNoItem headerBean;

	public BulkDrataNoAdapter(Context context, int resource,
			List<DrataNoItem> selectedLines, OrderPolicyCache formBean,
			DrataNoItem headerBean, @Nullable Long customerId,
			@Nullable Long channelId, boolean readOnly) throws BusinessException {
		super(context, resource, selectedLines, customerId, channelId);
		this.formBean = formBean;
		this.readOnly = readOnly;
		this.headerBean = headerBean;

		ensureLoaded(0, false);
	}

	/**
	 * Each label is the localized selected-quantity text plus " : " and the quantity, keyed by the
	 * conversion's id.
	 */
	private void addLabels(List<ProductUnits> orderitemsresult) {
		for (ProductUnits pu : orderitemsresult) {
			String quantityLabel = VehicleQuantityFormatter.formatQuantityText(pu,
					context.getResources().getString(
							R.string.utility_selected_quantity)
							+ " : " /* prefix */);
			getLabels().put(pu.getConversion().getId(), quantityLabel);
		}
	}

	/**
	 * Reads the setting only once, so a later change to it does not switch this adapter's mode.
	 */
	private boolean isBulkMode() {
		if (bulkMode == null)
			bulkMode = VehicleQuantityFormatter.isVehicleCheckWarningOnly();
		return bulkMode;
	}

	private HashMap<Long, String> getLabels() {
		if (labels == null)
			labels = new HashMap<Long, String>();
		return labels;
	}

	private SalesItemSorter getSorter() {
		if (sorter == null)
			sorter = new SalesItemSorter();
		return sorter;
	}

	@Override
	protected void onItemsLoaded(List<Product2> aItems) {

	}

	@Override
	protected int computeTotalCount() {
		return repository.countSalesByFilter(searchTokens, useExtendedSearch(),
				customerId, channelId);
	}

	/**
	 * In bulk mode the repository total is reported, so the list counts rows that are not fetched
	 * yet and getView pages them in; otherwise only the loaded items count.
	 */
	@Override
	public int getCount() {
		if (isBulkMode())
			return getTotalCount();
		else if (items != null)
			return items.size();
		else
			return 0;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new SearchFilter();
		}
		return filter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (position == 0)
			listView = (ListView) parent;

		// Runs before getItem, so in bulk mode a row near the loaded end causes the next page to
		// be fetched first.
		ensureLoaded(position, false);

		Product2 product = getItem(position);
		if (convertView == null) {

			// The custom row layout is inflated only in this menu mode; otherwise convertView
			// stays null and the base class builds the row.
			if (UiHelper.isMaxMinVehicleMenu()) {
				convertView = (ViewGroup) inflater.inflate(R.layout.list_view_selected_sales_item,
						parent, false);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.codeView = (TextView) convertView
						.findViewById(R.id.sales_item_code);
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.sales_item_name);
				viewHolder.extraView = (TextView) convertView
						.findViewById(R.id.sales_item_price);
				viewHolder.detailView = (TextView) convertView
						.findViewById(R.id.sales_item_qnty);
				convertView.setTag(viewHolder);

		}

		}

		View view = super.getView(position, convertView, parent);

		ViewHolder viewHolder = (ViewHolder) view.getTag();

		// A product whose label is not computed yet gets null text here until the label task's
		// refresh fills it in.
		viewHolder.detailView.setText(getLabels().get(product.getId()));

		return view;
	}

	@Override
	protected List<Product2> fetchPage(int start, List<Product2> lastFetch) {
		// Fetches from offset start and passes the pending items as the last fetch, scoped to the
		// customer and channel.
		return repository.searchSalesByFilter(false, searchTokens, start,
				lastFetch, useExtendedSearch(), customerId, channelId,
				"50", 2);
	}

	@Override
	synchronized protected void ensureLoaded(int position, Boolean forceUpdate) {
		// The paging branch below matches LabelledDrataNoAdapter, but also passes the customer
		// and channel.
		if (isBulkMode()) {
			if (items == null) {
				// First bulk load: takes the first page and starts the label work for a copy of it
				// in the background.
				items = fetchPage(0, pendingItems);
				List<Product2> clone = new ArrayList<Product2>(items);
				LabelTask task = new LabelTask(clone);
				task.execute();
				refreshPending(true);
			} else {
				// Fetches only when the drawn row is within 5 rows of the loaded end, counting
				// pending items.
				if (!forceUpdate && items.size() > position + 5 + pendingItems.size())
					return;
				// When loaded plus pending items reach the total, the pending ones are appended
				// and paging stops; for example, 95 loaded plus 5 pending with a total of 100.
				if (items.size() + pendingItems.size() == getTotalCount()) {
					appendItems(pendingItems);
					return;
				}
				if (items.size() + pendingItems.size() > getTotalCount())
					return;
				Log.d("loadList", "" + (position + 5) + " ");
				List<Product2> nextPage = fetchPage(this.items.size(),
						pendingItems);
				LabelTask task = new LabelTask(nextPage);
				task.execute();
				onItemsLoaded(nextPage);
				// The label task is started before the page is added; its refresh skips positions
				// that are not in items yet.
				items.addAll(nextPage);
				refreshPending(false);
			}
		} else {
			try {
				if (items == null) {
					// Non-bulk mode loads everything once; later calls do nothing because items is
					// no longer null.
					items = getSorter().loadSortedDocuments(
							ServiceLocator.getSaleService(), selectedLines, formBean, false,
							true,
							headerBean, readOnly,
							2, true);
					allItems = new ArrayList<Product2>();
					allItems.addAll(items);
					refreshPending(true);
					// Zero-amount pending items are removed before the pending list is appended,
					// so they never appear as rows.
					removeEmptyItems();
					appendItems(pendingItems);
					addLabels(getSorter().getResults());
				}
			} catch (BusinessException e) {
				e.printStackTrace();
				// On failure the lists become empty rather than staying null, so getCount and the
				// filter can still run.
				if (items == null)
					items = new ArrayList<Product2>();
				if (allItems == null)
					allItems = new ArrayList<Product2>();
			}
		}
	}

	/**
	 * Linear search by id; returns null when no item matches.
	 */
	Product2 findItem(List<Product2> aItems, Long id) {
		for (Product2 item : aItems) {
			if (item.getId().compareTo(id) != 0)
				continue;
			return item;
		}
		return null;
	}

	// drops the pending items whose computed amount is zero
	synchronized private void removeEmptyItems() {
		try {
			List<ProductUnits> orderitemsresult = StockAllocator.buildLines(
					pendingItems, selectedLines,
					false, headerBean, formBean,
					false, true);
			for (ProductUnits unit : orderitemsresult) {
				// Only a rounded amount of exactly zero drops the item.
				if (unit.getRoundedAmount().doubleValue() == 0.0)
				{
					pendingItems.remove(findItem(pendingItems, unit
							.getConversion().getId()));
				}
			}
		} catch (BusinessException e1) {
			// A failed line build leaves the pending items unchanged.
			return;
		}

	}

	private class LabelTask extends AsyncTask<Void, Void, Void> {
		List<Product2> items;
		/**
		 * Labels are gathered here on the background thread and merged into the shared map only in
		 * onPostExecute, on the main thread.
		 */
		HashMap<Long, String> computed = new HashMap<Long, String>();

		LabelTask(List<Product2> oitems) {
			items = new ArrayList<Product2>();
			items.addAll(oitems);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Works on a copy of the selected lines, so the loop reads a fixed snapshot.
			CopyOnWriteArrayList<DrataNoItem> cloneLines = new CopyOnWriteArrayList<DrataNoItem>();
			cloneLines.addAll(selectedLines);
			for (Product2 item : items) {
				String quantityLabel = VehicleQuantityFormatter.getQuantityTextWithPrefix(item,
						cloneLines, readOnly, headerBean, formBean,
						false, true, context
								.getResources().getString(
										R.string.utility_selected_quantity)
								+ " : " /* prefix */, null);
				computed.put(item.getId(), quantityLabel);
			}
			return null;
		}

		// refresh the quantity labels of the rows currently on screen
		@Override
		protected void onPostExecute(Void result) {

			// The merge happens here, on the main thread, so the background loop never writes to
			// the shared map.
			getLabels().putAll(computed);
			if (listView != null) {
				int visibleRange = listView.getLastVisiblePosition()
						- listView.getFirstVisiblePosition();
				for (int i = listView.getFirstVisiblePosition(); i <= listView
						.getLastVisiblePosition(); i++) {
					// With first visible 10 and last visible 15, visibleRange is 5, and position
					// 12 maps to child 5 - (15 - 12) = 2.
					int childIndex = visibleRange
							- (listView.getLastVisiblePosition() - i);

					View listItem = listView.getChildAt(childIndex);

					if (listItem != null) {
						List<Product2> adapterItems = BulkDrataNoAdapter.this.items;
						// Skips positions that are not in items, such as rows that the bulk total
						// counts but that are not fetched yet.
						if (adapterItems == null || i >= adapterItems.size()) {
							continue;
						}
						Product2 item = getItem(i);
						TextView view = (TextView) listItem
								.findViewById(R.id.sales_item_qnty);
						String label = getLabels().get(item.getId());
						if (label != null)
							view.setText(label);
						else
							view.setText("");
					}
				}
			}

		}
	}

	@Override
	protected boolean useExtendedSearch() {
		return true;
	}

	private class SearchFilter extends Filter {
		/**
		 * Computed in performFiltering and applied in publishResults.
		 */
		private int total;

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			synchronized (this) {
				searchTokens = null;

				// A null constraint becomes an empty string; the text is lowercased, Persian
				// characters are normalized and digits converted, then it is split on whitespace,
				// so "Tea Cup" gives the tokens "tea" and "cup".
				String value = (constraint == null ? "" : constraint).toString().toLowerCase();
				value = AppUtils.normalizePersianChars(value);
				value = AppUtils.toEnglishDigits(value);
				String[] words = value.split("\\s+");
				searchTokens = words;

				List<Product2> filteredItems;

				total = repository.countSalesByFilter(words,
						useExtendedSearch(), customerId, channelId);
				if (isBulkMode()) {
					filteredItems = new ArrayList<Product2>();
					filteredItems.addAll(repository.searchSalesByFilter(false,
							words, 0, null, useExtendedSearch(),
							customerId, channelId, "50", 2));
				} else {
					// Sorting filters allItems, so each search starts from the full list.
					if (constraint != null) {
						filteredItems = getSorter()
								.filterAndSortDocuments(words,
										allItems,
										2,
										true, false, true);
					} else {
						// With no constraint the full list is restored as a fresh copy.
						filteredItems = new ArrayList<Product2>(allItems);
					}
				}
				results.values = filteredItems;
				results.count = filteredItems.size();
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence charSequence,
				FilterResults filterResults) {
			synchronized (this) {
				setTotalCount(total);
				// An empty result clears the items instead of keeping the previous ones.
				if (filterResults != null && filterResults.count > 0) {
					notifyDataSetInvalidated();
					items.clear();
					items.addAll((ArrayList<Product2>) filterResults.values);
					refreshPending(true);
					if (!isBulkMode()) {
						removeEmptyItems();
					} else {
						// Only products that are missing from the label map are labelled for the
						// new search.
						if (charSequence != null) {
							List<Product2> needToCompute = new ArrayList<Product2>();
							for (Product2 item : (ArrayList<Product2>) filterResults.values) {
								if (getLabels().get(item.getId()) == null)
									needToCompute.add(item);
							}
							if (needToCompute.size() > 0) {
								LabelTask labeltask = new LabelTask(
										needToCompute);
								labeltask.execute();
							}
						}
					}
					// In both modes the pending items are appended after the filtered ones.
					appendItems(pendingItems);
					notifyDataSetChanged();

				} else {
					if (items != null)
						items.clear();
					notifyDataSetInvalidated();
				}
			}
		}
	}
}
