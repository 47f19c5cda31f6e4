/*
 * Backs a filterable list of Product2 rows whose detail line shows quantity text, cached by
 * product id. The constructor copies every loaded line and every itemMap entry with ids set to
 * null, so sorting and quantity math run on clonedItems and clonedItemMap rather than the caller's
 * objects. ensureLoaded fills items in one of two ways: in extended mode it pages through
 * fetchPage, and otherwise it loads one sorted list through SalesItemSorter. Descriptions come
 * from fillDescriptions on the full load, or from DrataNoDescriptionTask per page, which repaints
 * visible rows. DrataNoItemFilter retokenizes the query under the adapter lock, then
 * publishResults swaps the matches into items.
 */
package com.sg.norsalor.ui.dratano;

import app.model2.SearchResult;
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
import app.util.SessionManager;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DrataNoItemAdapter extends BaseDrataNoItemAdapter {

	/**
	 * Created on the first getFilter call and returned on every later call.
	 */
	private Filter filter5;
	/**
	 * Quantity text keyed by product id; created lazily by ensureDescriptions and read by getView
	 * and the task's repaint.
	 */
	private HashMap<Long, String> descriptions;
	/**
	 * Cached answer of VehicleQuantityFormatter.isVehicleCheckWarningOnly; null means it has not
	 * been asked yet, so it is fetched once per adapter.
	 */
	private Boolean extendedMode = null;
	/**
	 * Copies of the constructor's lines with null ids, passed to every sort and quantity call in
	 * place of the originals.
	 */
	private List<DrataNoItem> clonedItems = new ArrayList<DrataNoItem>();
	private OrderPolicyCache itemMap;
	/**
	 * Same product-id keys as itemMap, each mapped to a clone; when a clone fails the key is still
	 * stored, mapped to null.
	 */
	private OrderPolicyCache clonedItemMap;
	private DrataNoItem document;
	private boolean includeAll;
	/**
	 * Taken from the parent when row 0 is drawn; until then the description task has no rows to
	 * repaint.
	 */
	private ListView listView;
	/**
	 * Snapshot of the full non-extended load; the filter searches this list, so items can shrink
	 * and later be restored from it.
	 */
	private List<Product2> loadedItems;
	private SalesItemSorter queryHelper;
	/**
	 * True once the pre-sorted block has been merged into a page; null or false lets the next
	 * fetchPage merge it again.
	 */
	private Boolean listFilled;

	public DrataNoItemAdapter(Context context, int resource,
			List<DrataNoItem> loadedItems, OrderPolicyCache itemMap, DrataNoItem document, boolean includeAll ) {
		super(context, resource, loadedItems, null, null);

		for(DrataNoItem item : loadedItems){
			try {
				item.clone();
				DrataNoItem cloneditem = (DrataNoItem) item.clone();
				cloneditem.setId(null);
				clonedItems.add(cloneditem);
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		this.itemMap= itemMap;
		clonedItemMap = new OrderPolicyCache();
		for (Long productId : itemMap.getResults().keySet()) {
			DrataNoItem item = itemMap.getResults().get(productId);
			DrataNoItem cloneditem = null;
			try {
				cloneditem = (DrataNoItem) item.clone();
				cloneditem.setId(null);
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			} 
			clonedItemMap.getResults().put(productId, cloneditem);
		}
		
		this.document= document;
		this.includeAll= includeAll;
		// The total is set before the first load because extended-mode ensureLoaded compares items
		// plus pending against it.
		setTotalCount(computeTotalCount());
		ensureLoaded(0, false);
	}

	
	@Override
	protected void onItemsLoaded(List<Product2> newItems) {
	}

	@Override
	public int getCount() {
		// With priority method id 5 the count is the rows already held; otherwise the repository
		// total is reported, and getView pulls missing rows in through ensureLoaded.
		if (isExtendedMode()) {
		    Long priorityMethodId = ServiceLocator.getSettings().findSettingId(
					"InvoicePriorityMethod",SessionManager.getInstance().getCurrentUserId());
			if (priorityMethodId==null||priorityMethodId!=5)
			    return getTotalCount();
		    else return items.size();
		} else {
			return items != null ? items.size() : 0;
		}
	}

	@Override
	protected int computeTotalCount() {
		return repository.countSalesByFilter(
				searchTokens, useExtendedSearch(), customerId, channelId);
	}

	@Override
	public Filter getFilter() {
		if (filter5 == null)
			filter5 = new DrataNoItemFilter();
		return filter5;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Row 0 is the only place the parent list is captured.
		if (position == 0)
			listView = (ListView) parent;
		// Loading first keeps getItem(position) backed by items when the list scrolls ahead of
		// what is fetched.
		ensureLoaded(position, false);
		Product2 product = getItem(position);
		// The two-line row is built only for a fresh view when the menu check passes; in every
		// case the base getView must leave a ViewHolder tag with a detailView.
		if (convertView == null && UiHelper.isMaxMinVehicleMenu()) {
			convertView = (ViewGroup) inflater.inflate(
					R.layout.list_item_two, parent, false);
			holder = new ViewHolder();
			holder.codeView = (TextView) convertView
					.findViewById(R.id.item_code);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.item_name);
			holder.extraView = (TextView) convertView
					.findViewById(R.id.item_extra);
			holder.detailView = (TextView) convertView
					.findViewById(R.id.item_detail);
			convertView.setTag(holder);
		}
		convertView = super.getView(position, convertView, parent);

		holder = (ViewHolder) convertView.getTag();
		// A product with no description yet gets null, which shows as empty until the task's
		// repaint fills it.
		holder.detailView.setText(ensureDescriptions().get(product.getId()));
		
			
		return convertView;
	}

	@Override
	protected List<Product2> fetchPage(int offset, List<Product2> pendingItems) {
	    Long priorityMethodId = ServiceLocator.getSettings().findSettingId(
				"InvoicePriorityMethod",SessionManager.getInstance().getCurrentUserId());
		// Priority method id 5 merges two sources: the clone lines scored locally and the
		// repository's filtered search.
		if (priorityMethodId!=null&&priorityMethodId==5) {
			List<Product2> preSortedList = null;
			try {
				boolean is_ascending=ServiceLocator.getSettings().checkSettingValue("InvoiceIsAscending", SessionManager.getInstance().getCurrentUserId());
				preSortedList = getQueryHelper()
						.sortByScore(clonedItems, clonedItemMap, false, false,
								document, includeAll,is_ascending);
                // A blank query splits into one empty token, for example "" gives [""], so the
                // token filter is skipped for it.
                if (searchTokens != null
                        && (searchTokens.length > 1 || (searchTokens.length == 1 && !searchTokens[0]
                        .isEmpty()))) {
                    preSortedList = getQueryHelper().filterAndSortDocuments(searchTokens, preSortedList, 1, false, false, false);
                }
			} catch (BusinessException e) {
				e.printStackTrace();
				if (preSortedList == null)
					preSortedList = new ArrayList<Product2>();
			}
			// Once the block is merged, item offsets include its rows. With 8 block rows and 58
			// held items, the repository is asked from offset 50.
			if (listFilled != null && listFilled)
				offset -= preSortedList.size();
			List<Product2> nextPageItems = repository.filterSales(preSortedList, false, searchTokens, offset,
					useExtendedSearch(), "50",1);
			// The repository page is returned alone when the block is already merged or empty, or
			// when its last row scores higher than the block's first. For example, a last score of
			// 0.9 against 0.7 returns only the page.
			if ((listFilled != null && listFilled)
					|| preSortedList.isEmpty()
					|| (!nextPageItems.isEmpty() && ((SearchResult) nextPageItems.get(nextPageItems.size() - 1)).getScore() > ((SearchResult) preSortedList.get(0)).getScore()))
				return nextPageItems;
			// Later calls take the first branch and shift their offsets by the block size.
			listFilled = true;
			preSortedList.addAll(nextPageItems);
			
			// queryHelper is non-null here because getQueryHelper ran before sortByScore.
			Collections.sort(preSortedList, VehicleQuantityFormatter.createComparator(1,
					false, false, false, queryHelper));
			
			return preSortedList;
			
		} else if (priorityMethodId==null) {
			return repository.searchSalesByFilter(
					false, searchTokens, offset,pendingItems,
					useExtendedSearch(),customerId, channelId,"50",2);
		} else {
			return repository.searchSalesByFilter(
					false, searchTokens, offset,pendingItems,
					useExtendedSearch(),customerId, channelId,"50",1);
		}
	}

	@Override
	protected boolean useExtendedSearch() {
		return true;
	}

	@Override
	protected synchronized void ensureLoaded(int position, Boolean doPrefetch) {
		if (items != null) {
			if (isExtendedMode()) {
				// Fetches only near the end. With 50 items, 0 pending and position 45, 50 <= 50
				// triggers a fetch.
				if (doPrefetch
						|| items.size() <= position + 5+pendingItems.size()) {
					// Once items plus pending reach the total, the pending rows are appended
					// instead of fetching more.
					if (items.size()+pendingItems.size() == getTotalCount()) {
						appendItems(pendingItems);
						return;
					}
					
					if(items.size()+pendingItems.size() > getTotalCount()){
						return;
					}
					Log.d("loadList", position + 5 + " ");

					// The offset is the current item count, so the next page starts after rows
					// already held.
					List<Product2> newItems = fetchPage(items.size(), pendingItems);
					// Only the new rows get their descriptions computed in the background.
					new DrataNoDescriptionTask(newItems).execute();
					onItemsLoaded(newItems);
					items.addAll(newItems);
					refreshPending(false);
				}
			}
        } else 
        	if (isExtendedMode()) {
				// The first extended load replaces items with page one, and the task gets its own
				// copy of the rows.
				items = fetchPage(0,pendingItems);
				ArrayList<Product2> newItems = new ArrayList<Product2>(items);
				new DrataNoDescriptionTask(newItems).execute();
				refreshPending(true);
				return;
            } else
                 {
					try {
						// Non-extended mode loads the whole sorted list once from the primary doc
						// source, using the clones.
						items = getQueryHelper().loadSortedDocuments(
								ServiceLocator.getPrimaryDocSource(), clonedItems, clonedItemMap,
								false, false, document, includeAll, 1, false);
					    loadedItems = new ArrayList<Product2>();
					    loadedItems.addAll(items);
						refreshPending(true);
                        // Pending rows whose calculated amount rounds to zero are dropped before
                        // they are appended.
                        removeZeroValueItems();
					    appendItems(pendingItems);
						// Descriptions for the full list come straight from the results the sorter
						// kept during this load, with no background task.
						fillDescriptions(getQueryHelper().getResults());
					} catch (BusinessException e) {
						e.printStackTrace();
						// Empty lists replace null, so getCount and the filter still work after a
						// failed load.
						if (items == null)
							items = new ArrayList<Product2>();
						if (loadedItems == null)
							loadedItems = new ArrayList<Product2>();
					}
				}

	}

	private SalesItemSorter getQueryHelper() {
		if (queryHelper == null)
			queryHelper = new SalesItemSorter();
		return queryHelper;
	}

	private HashMap<Long, String> ensureDescriptions() {
		if (descriptions == null)
			descriptions = new HashMap<Long, String>();
		return descriptions;
	}

	private boolean isExtendedMode() {
		if (extendedMode == null) {
			extendedMode = VehicleQuantityFormatter
					.isVehicleCheckWarningOnly();
		}
		return extendedMode;
	}

	private void fillDescriptions(List<ProductUnits> productUnitsList) {
		String summary = "";
		for (ProductUnits productUnits : productUnitsList) {
			summary = VehicleQuantityFormatter.formatQuantityText(productUnits,
					context.getResources().getString(R.string.quantity_label) + " : ");
			// Keyed by the conversion id, so text shows only where it equals the product id that
			// getView looks up.
			ensureDescriptions().put(productUnits.getConversion().getId(), summary);
		}
	}

	@SuppressWarnings("unchecked")
	private class DrataNoDescriptionTask extends
			AsyncTask<Void, Void, Void> {

		/**
		 * A private copy, so later changes to the adapter's items do not alter what this task
		 * formats.
		 */
		List<Product2> items;
		/**
		 * Filled in doInBackground and merged into descriptions only in onPostExecute, on the UI
		 * thread.
		 */
		HashMap<Long, String> computed = new HashMap<Long, String>();

		DrataNoDescriptionTask(List<Product2> items) {
			this.items = new ArrayList<Product2>();
			this.items.addAll(items);
		}

		@Override
		protected Void doInBackground(Void... voids) {
			String separator = context.getResources().getString(
					R.string.quantity_label)
					+ " : ";
			String desc = "";
			// Formatting iterates a snapshot of clonedItems rather than the live list.
			CopyOnWriteArrayList<DrataNoItem> calculatedLinesCopy = new CopyOnWriteArrayList<DrataNoItem>();
			calculatedLinesCopy.addAll(clonedItems);
			for (Product2 item : items) {
				
				desc=VehicleQuantityFormatter.getQuantityTextWithPrefix(item,
						calculatedLinesCopy,
						includeAll, 
						document,
						clonedItemMap,
						false,
						false,
						separator,
						null);
				
				computed.put(item.getId(), desc);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			ensureDescriptions().putAll(computed);
			if (listView != null) {
				int i, first = listView.getFirstVisiblePosition(), last = listView
						.getLastVisiblePosition(), count = (last - first);
				for (i = listView.getFirstVisiblePosition(); i <= listView
						.getLastVisiblePosition(); i++) {
					// (i - last) + (last - first) equals i - first. With first 10 and last 15, row
					// 12 maps to child 2.
					View view = listView.getChildAt((i - last) + count);
					// Skips rows beyond items, which a filter pass may have shortened since the
					// task started.
					if (view != null && DrataNoItemAdapter.this.items != null
							&& i < DrataNoItemAdapter.this.items.size()) {
						Product2 p = getItem(i);
						TextView detailView = (TextView) view
								.findViewById(R.id.item_detail);
						String desc = ensureDescriptions().get(p.getId());
						if (desc != null)
							detailView.setText(desc);
						else
							detailView.setText("");
					}
				}
			}
		}
	}

	private class DrataNoItemFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// Locking the adapter keeps tokens, total and listFilled from changing while the
			// synchronized ensureLoaded runs.
			synchronized (DrataNoItemAdapter.this) {
				searchTokens = null;
				// A null constraint becomes "", which yields a single empty token.
				String normalized = (constraint == null) ? "" : constraint
						.toString().toLowerCase();
				String normilizedText = AppUtils
						.normalizePersianChars(normalized);
				normalized = AppUtils.toEnglishDigits(normilizedText);
				String[] tokens = normalized.split("\\s+");
				searchTokens = tokens;
				// The total is recounted with the new tokens before any page is fetched, since
				// paging compares against it.
				setTotalCount(repository.countSalesByFilter(tokens, useExtendedSearch(), customerId, channelId));
				// Resetting lets the pre-sorted block be merged again into the new first page.
				listFilled=false;
				
				List<Product2> filteredItems;
				// Extended mode fetches page one afresh with no pending rows; otherwise the search
				// runs over loadedItems, and a null constraint restores all of them.
				if (isExtendedMode())
					filteredItems = new ArrayList<Product2>(
							fetchPage(0,null));
				else if (constraint != null)
					filteredItems = getQueryHelper()
							.filterAndSortDocuments(tokens, loadedItems, 1, false,
									false, false);
				else{
					filteredItems =  new ArrayList<Product2>(loadedItems);
				}

				results.values = filteredItems;
				results.count = filteredItems.size();

			}

			return results;
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void publishResults(CharSequence constraint, FilterResults r) {
			synchronized (this) {
				// An empty result clears the items, so no earlier match stays shown.
				if (r == null || r.count <= 0) {
					if (items != null)
						items.clear();
					notifyDataSetInvalidated();
				} else {
					// The list is invalidated before its contents are replaced.
					notifyDataSetInvalidated();
					items.clear();
					items.addAll((ArrayList<Product2>) r.values);
					refreshPending(true);
                    // Non-extended mode cleans the pending rows. Extended mode requests
                    // descriptions only for rows that lack one, and only for a non-null
                    // constraint.
                    if (!isExtendedMode())
						removeZeroValueItems();
					else {
						if (constraint != null) {
							List<Product2> itemsToFetch = new ArrayList<Product2>();
							for (Product2 item : (ArrayList<Product2>) r.values) {
								if (ensureDescriptions().get(item.getId()) == null)
									itemsToFetch.add(item);
							}
							if (itemsToFetch.size() > 0) {
								new DrataNoDescriptionTask(itemsToFetch)
										.execute();
							}
						}
					}
					// Pending rows are appended after the matches, then the list is redrawn.
					appendItems(pendingItems);
					notifyDataSetChanged();
				}
			}
		}

	}

	/**
	 * Builds quantity lines for the pending rows against the clones, and removes each pending row
	 * whose line rounds to zero, matched by conversion id. If building the lines throws, the
	 * pending rows stay as they were.
	 */
	private synchronized void removeZeroValueItems() {
		try {
			ArrayList<ProductUnits> calculatedLine = StockAllocator.buildLines(
					pendingItems, clonedItems, false, document,
					clonedItemMap, false, false);
			for (ProductUnits productUnits : calculatedLine) {
				if (productUnits.getRoundedAmount() == 0) {
					pendingItems.remove(findItemById(pendingItems, productUnits
							.getConversion().getId()));
				}
			}
		} catch (BusinessException e) {
		}

	}

	/**
	 * compareTo matches equal ids held in different Long instances; returns null when no row has
	 * the id.
	 */
	Product2 findItemById(List<Product2> items, Long itemId) {
		for (Product2 item : items) {
			if (item.getId().compareTo(itemId) == 0)
				return item;
		}
		return null;
	}

}
