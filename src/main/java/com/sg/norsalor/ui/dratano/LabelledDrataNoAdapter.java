/*
 * Pages sales products without a customer or channel and shows a selected-quantity label on each
 * row. Each fetched page goes to a background label task, which writes labels into a map shared
 * with getView, locking the map for each access, and then refreshes the rows on screen.
 * ensureLoaded fetches more pages as drawing nears the end of the loaded items. The search filter
 * replaces the items with the first page for the new tokens and starts label work only for
 * products that are not labelled yet.
 */
package com.sg.norsalor.ui.dratano;

import app.model2.Product2;
import app.model2.DrataNoItem;
import app.ui.helpers.UiHelper;
import app.ui.vehicle.VehicleQuantityFormatter;
import app.util.AppUtils;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sg.norsalor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LabelledDrataNoAdapter extends BaseDrataNoItemAdapter {

	private Filter filter;

	/**
	 * Shared between the background label tasks and the main thread; every access to it locks the
	 * map.
	 */
	private HashMap<Long, String> labels = new HashMap<Long, String>();

	/**
	 * Captured from the parent when position 0 is drawn; until then it is null and the visible-row
	 * refresh does nothing.
	 */
	private ListView listView;

	public LabelledDrataNoAdapter(Context context, int resource,
			List<DrataNoItem> selectedLines) {
		super(context, resource, selectedLines, null, null);

		// Loads the first page right away, so the list has items before any row is drawn.
		ensureLoaded(0, false);
	}

	@Override
	protected void onItemsLoaded(List<Product2> aItems) {

	}

	@Override
	protected int computeTotalCount() {
		return repository.countSalesByFilter(searchTokens, useExtendedSearch(),
				customerId, channelId);
	}

	@Override
	@NonNull
	public Filter getFilter() {
		if (filter == null) {
			filter = new SearchFilter();
		}
		return filter;
	}

	@Override
	@NonNull
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0)
			listView = (ListView) parent;

		ensureLoaded(position, false);

		Product2 product = getItem(position);
		if (convertView == null) {

			// The custom row layout is inflated only in this menu mode; otherwise the base class
			// supplies the view.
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

		String label;
		synchronized (labels) {
			label = labels.get(product.getId());
		}
		// A product with no label yet shows null text until its label task refreshes the row.
		viewHolder.detailView.setText(label);

		return view;
	}

	@Override
	protected List<Product2> fetchPage(int offset, List<Product2> lastFetch) {
		// Fetches from offset onward and passes the pending items as the last fetch.
		return repository.searchSalesByFilter(false, searchTokens, offset,
				lastFetch, useExtendedSearch(), null, null, "50", 1);
	}

	@Override
	synchronized protected void ensureLoaded(int position, Boolean forceUpdate) {
		if (items == null) {
			// On the first call, loads the first page and starts computing its labels in the
			// background.
			items = fetchPage(0, pendingItems);
			List<Product2> clone = new ArrayList<Product2>(items);
			LabelTask task = new LabelTask(clone);
			task.execute();
			refreshPending(true);
		} else {
			// Fetches only when the row drawn is within 5 rows of the loaded end, counting pending
			// items; for example, with 45 loaded and 5 pending, position 45 triggers it.
			if (!forceUpdate && items.size() > position + 5 + pendingItems.size())
				return;
				
			// When loaded plus pending items equal the total, the pending items are appended as
			// the final rows and no fetch is made.
			if (items.size() + pendingItems.size() == getTotalCount()) {
				appendItems(pendingItems);
				return;
			}
			// A sum above the total ends paging without appending anything.
			if (items.size() + pendingItems.size() > getTotalCount())
				return;
			List<Product2> nextPage = fetchPage(this.items.size(), pendingItems);
			// The label task gets its own copy of the page, so adding the page to items below does
			// not change the task's list.
			LabelTask task = new LabelTask(nextPage);
			task.execute();
			onItemsLoaded(nextPage);
			items.addAll(nextPage);
			refreshPending(false);
		}
	}

	private class LabelTask extends AsyncTask<Void, Void, Void> {

		/**
		 * The task's own copy of the products to label; it shadows the adapter's items field,
		 * which is why onPostExecute names the adapter's list explicitly.
		 */
		List<Product2> items;

		LabelTask(List<Product2> oitems) {
			items = new ArrayList<Product2>();
			items.addAll(oitems);
		}

		@Override
		protected Void doInBackground(Void... params) {
			CopyOnWriteArrayList<DrataNoItem> cloneLines = new CopyOnWriteArrayList<DrataNoItem>();
			// Copies the selected lines, so the loop reads a fixed snapshot.
			cloneLines.addAll(selectedLines);
			for (Product2 item : items) {
				String quantityLabel = VehicleQuantityFormatter.getQuantityTextWithPrefix(item,
						cloneLines, false /* readOnly */, null, null, true, false, context
								.getResources().getString(
										R.string.utility_selected_quantity)
								+ " : " /* prefix */, null);
				synchronized (labels) {
					// Each label is stored as soon as it is computed, so getView can show some
					// labels before the task finishes.
					labels.put(item.getId(), quantityLabel);
				}
			}
			return null;
		}

		// refresh the quantity labels of the rows currently on screen
		@Override
		protected void onPostExecute(Void result) {

			if (listView != null) {
				int visibleRange = listView.getLastVisiblePosition()
						- listView.getFirstVisiblePosition();
				for (int i = listView.getFirstVisiblePosition(); i <= listView
						.getLastVisiblePosition(); i++) {
					// Turns the adapter position i into a child index; child 0 is the first
					// visible row, so childIndex equals i minus the first visible position.
					int childIndex = visibleRange
							- (listView.getLastVisiblePosition() - i);

					View listItem = listView.getChildAt(childIndex);

					if (listItem != null) {
						// Skips positions that are not in the adapter's current items.
						List<Product2> adapterItems = LabelledDrataNoAdapter.this.items;
						if (adapterItems == null || i >= adapterItems.size()) {
							continue;
						}
						Product2 item = getItem(i);
						// the row's quantity view, as getView fills it
						TextView view = ((ViewHolder) listItem.getTag()).detailView;
						String label;
						synchronized (labels) {
							label = labels.get(item.getId());
						}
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
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			// Locks the adapter, so it excludes ensureLoaded while the search tokens change.
			synchronized (LabelledDrataNoAdapter.this) {
				searchTokens = null;
				// A null constraint is searched as an empty string.
				if (constraint == null)
					constraint = "";

				String value = constraint.toString().toLowerCase();
				value = AppUtils.normalizePersianChars(value);
				value = AppUtils.toEnglishDigits(value);
				// Splits on runs of whitespace, so "Tea  Cup" gives the tokens "tea" and "cup".
				String[] words = value.split("\\s+");
				searchTokens = words;

				ArrayList<Product2> filteredItems = new ArrayList<Product2>();

				// The total is set here, during filtering, rather than in publishResults.
				setTotalCount(repository.countSalesByFilter(words,
						useExtendedSearch(), null, null));

				filteredItems.addAll(repository.searchSalesByFilter(false,
						words, 0, null, useExtendedSearch(), null, null,
						"50", 1));

				results.values = filteredItems;
				results.count = filteredItems.size();
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence charSequence,
				FilterResults filterResults) {
			synchronized (this) {
				// A missing result keeps the current items and only invalidates the list.
				if (filterResults != null) {
					notifyDataSetInvalidated();
					items.clear();
					items.addAll((ArrayList<Product2>) filterResults.values);
					onItemsLoaded(items);
					// Collects only products that are not in the label map yet, so a repeated
					// search does not recompute labels.
					List<Product2> needToCompute = new ArrayList<Product2>();
					synchronized (labels) {
						for (Product2 item : (ArrayList<Product2>) filterResults.values) {
							if (labels.get(item.getId()) == null)
								needToCompute.add(item);
						}
					}
					if (needToCompute.size() > 0) {
						LabelTask labeltask = new LabelTask(needToCompute);
						labeltask.execute();
					}
					refreshPending(true);
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		}
	}
}
