/*
 * Backs a filterable product list whose quantity text is computed against the base's
 * selectedLines, the given itemMap and a SalesDocItem. Rows arrive either page by page from
 * fetchPage in extended mode or as one sorted list from the secondary doc source. Descriptions are
 * cached by product id: fillDescriptions fills them synchronously after the full load, and
 * SecondaryDescriptionTask fills them after each page and then repaints visible rows.
 * SecondaryItemFilter retokenizes the query, recounts the total and resets listFilled under the
 * adapter lock before publishing matches into items.
 */
package com.sg.norsalor.ui.dratano;

import app.model2.SearchResult;
import app.distribution.query.ProductUnits;
import app.model2.Product2;
import app.model2.DrataNoItem;
import model.SalesDocItem;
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

/**
 * Works like DrataNoItemAdapter, but uses the secondary document source and selectedLines with
 * itemMap directly, without cloning them. The boolean flags passed to the sorting and calculation
 * calls are set to true where the primary adapter passes false.
 */
public class DrataNoSecondaryAdapter extends BaseDrataNoItemAdapter {

	/**
	 * Created on the first getFilter call and reused afterwards.
	 */
	private Filter filter6;
	/**
	 * Quantity text keyed by product id, written by fillDescriptions and by the task, and read by
	 * getView.
	 */
	private HashMap<Long, String> descriptions;
	/**
	 * Caches isVehicleCheckWarningOnly; null means it has not been read yet.
	 */
	private Boolean extendedMode = null;
	/**
	 * Used as given for sorting, line building and formatting.
	 */
	private OrderPolicyCache itemMap;
	private SalesDocItem document;
	private boolean includeAll;
	private ListView listView;
	/**
	 * Full non-extended load kept for filtering, so a cleared query restores every row.
	 */
	private List<Product2> loadedItems;
	private SalesItemSorter queryHelper;
	/**
	 * True once the pre-sorted block has been merged; the filter resets it to false.
	 */
	private Boolean listFilled;

	public DrataNoSecondaryAdapter(Context context, int resource,
			List<DrataNoItem> loadedItems, OrderPolicyCache itemMap, SalesDocItem document, boolean includeAll ) {
		// No total is computed and nothing is loaded here. Loading starts from getView or a filter
		// pass, and the filter sets the total.
		super(context, resource, loadedItems, null, null);

		
		this.itemMap= itemMap;
		
		this.includeAll= includeAll;
		this.document= document;
	}
	
	@Override
	protected void onItemsLoaded(List<Product2> newItems) {
	}

	@Override
	public int getCount() {
		if (isExtendedMode()) {
		    // Priority method 5 counts only the rows held; any other value reports the repository
		    // total.
		    if(getPriorityMethod()==5)
		    	return items.size();
		    else return getTotalCount();
		} else {
			return items != null ? items.size() : 0;
		}
	}
	
	private int getPriorityMethod(){
		Long priorityMethodId = ServiceLocator.getSettings().findSettingId(
				"InvoicePriorityMethod",SessionManager.getInstance().getCurrentUserId());
        // A missing setting reads as 2, which takes the repository-total path.
        return priorityMethodId==null?2:priorityMethodId.intValue();
	}

	@Override
	protected int computeTotalCount() {
		return repository.countSalesByFilter(
				searchTokens, useExtendedSearch(), customerId, channelId);
	}

	@Override
	public Filter getFilter() {
		if (filter6 == null)
			filter6 = new SecondaryItemFilter();
		return filter6;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (position == 0)
			listView = (ListView) parent;
		ensureLoaded(position, false);
		Product2 product = getItem(position);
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
		holder.detailView.setText(ensureDescriptions().get(product.getId()));
		
			
		return convertView;
	}

	@Override
	protected List<Product2> fetchPage(int offset, List<Product2> pendingItems) {
	    Long priorityMethodId = ServiceLocator.getSettings().findSettingId(
				"InvoicePriorityMethod",SessionManager.getInstance().getCurrentUserId());
		// A missing setting maps to 2, so only an explicit 5 merges the scored block.
		if ((priorityMethodId==null?2:priorityMethodId.intValue())==5) {
			List<Product2> preSortedList = null;
			try {
				boolean is_ascending=ServiceLocator.getSettings().checkSettingValue("InvoiceIsAscending", SessionManager.getInstance().getCurrentUserId());
				preSortedList = getQueryHelper()
						.sortByScore(selectedLines, itemMap, true, false,
								document, includeAll,is_ascending);
				 // A blank query splits into one empty token, which skips the token filter.
				 if (searchTokens != null
	                        && (searchTokens.length > 1 || (searchTokens.length == 1 && !searchTokens[0]
	                        .isEmpty()))) {
	                    preSortedList = getQueryHelper().filterAndSortDocuments(searchTokens, preSortedList, 1, false, true, false);
	                }
			} catch (BusinessException e) {
				// A scoring failure leaves the block empty, so the repository page alone is
				// returned.
				e.printStackTrace();
				if (preSortedList == null)
					preSortedList = new ArrayList<Product2>();
			}
			
			// Once merged, the held offset includes the block. With 6 block rows and 56 items
			// held, the repository is asked from 50.
			if (listFilled != null && listFilled)
				offset -= preSortedList.size();
			List<Product2> nextPageItems = repository.filterSales(preSortedList, false, searchTokens, offset,
					useExtendedSearch(), "50",1);
			// The repository page is returned without the block when the block is merged already
			// or empty, or when the page's last score beats the block's first.
			if ((listFilled != null && listFilled)
					|| preSortedList.isEmpty()
					|| (!nextPageItems.isEmpty() && ((SearchResult) nextPageItems.get(nextPageItems.size() - 1)).getScore() > ((SearchResult) preSortedList.get(0)).getScore()))
				return nextPageItems;
			// Later calls take the branch above and shift their offsets.
			listFilled = true;
			preSortedList.addAll(nextPageItems);
			Collections.sort(preSortedList, VehicleQuantityFormatter.createComparator(1, false,
					true, false, queryHelper));
			return preSortedList;
		
		} else if (priorityMethodId!=null) {
			return repository.searchSalesByFilter(
					false, searchTokens, offset,pendingItems,
					useExtendedSearch(),customerId, channelId,"50",1);
		} else {
			return repository.searchSalesByFilter(
					false, searchTokens, offset,pendingItems,
					useExtendedSearch(),customerId, channelId,"50",2);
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
				// Pages are only fetched when the position is within 5 rows of the end of
				// items plus pending, or when doPrefetch is true. Reaching the total appends the
				// pending rows, and going over it does nothing.
				if (doPrefetch
						|| items.size() <= position + 5+pendingItems.size()) {
					if (items.size()+pendingItems.size() == getTotalCount()) {
						appendItems(pendingItems);
						return;
					}
					
					if(items.size()+pendingItems.size() > getTotalCount()){
						return;
					}
					Log.d("loadList", position + 5 + " ");

					// The offset is the current item count, so the page continues after the rows
					// already held.
					List<Product2> newItems = fetchPage(items.size(), pendingItems);
					// Descriptions are computed in the background for the new rows only.
					new SecondaryDescriptionTask(newItems).execute();
					onItemsLoaded(newItems);
					items.addAll(newItems);
					refreshPending(false);
				}
			}
        } else 
        	if (isExtendedMode()) {
				// The first extended load makes page one the item list.
				items = fetchPage(0,pendingItems);
				ArrayList<Product2> newItems = new ArrayList<Product2>(items);
				new SecondaryDescriptionTask(newItems).execute();
				refreshPending(true);
				return;
            } else
                 {
					try {
						// Non-extended mode loads the full sorted list once from the secondary doc
						// source.
						items = getQueryHelper().loadSortedDocuments(
								ServiceLocator.getSecondaryDocSource(), selectedLines, itemMap,
								true, false, document, includeAll, 1, false);
					    loadedItems = new ArrayList<Product2>();
					    loadedItems.addAll(items);
						refreshPending(true);
                        // Pending rows whose amount rounds to zero are removed before they are
                        // appended.
                        removeZeroValueItems();
					    appendItems(pendingItems);
						// Descriptions come from the sorter's kept results for this load.
						fillDescriptions(getQueryHelper().getResults());
					} catch (BusinessException e) {
						Log.e("DrataNoSecondaryAdapter", "loadSortedDocuments", e);
						// items may stay null after a failure; getCount then returns 0 in this
						// mode, and the next call to ensureLoaded retries the load.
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
			ensureDescriptions().put(productUnits.getConversion().getId(), summary);
		}
	}

	@SuppressWarnings("unchecked")
	private class SecondaryDescriptionTask extends
			AsyncTask<Void, Void, Void> {

		/**
		 * A copy of the rows to format, independent of the adapter's items.
		 */
		List<Product2> items;
		

		SecondaryDescriptionTask(List<Product2> items) {
			this.items = new ArrayList<Product2>();
			this.items.addAll(items);
			
		}

		@Override
		protected Void doInBackground(Void... voids) {
			String separator = context.getResources().getString(
					R.string.quantity_label)
					+ " : ";
			String desc = "";
			// Formatting iterates a snapshot of selectedLines.
			CopyOnWriteArrayList<DrataNoItem> itemsCopy = new CopyOnWriteArrayList<DrataNoItem>();
			itemsCopy.addAll(selectedLines);
			
			for (Product2 item : items) {
				
				desc=VehicleQuantityFormatter.getQuantityTextWithPrefix(item,
						itemsCopy,
						includeAll, 
						document,
						itemMap,
						true,
						false,
						separator,
						null);
				
				
				// Each text is stored in descriptions from doInBackground itself; onPostExecute
				// only repaints.
				ensureDescriptions().put(item.getId(), desc);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (listView != null) {
				int i, first = listView.getFirstVisiblePosition(), last = listView
						.getLastVisiblePosition(), count = (last - first);
				for (i = listView.getFirstVisiblePosition(); i <= listView
						.getLastVisiblePosition(); i++) {
					// The child index works out to i - first. With first 4 and last 9, row 6 is
					// child 2.
					View view = listView.getChildAt((i - last) + count);
					// Rows beyond the current items, for example after a filter shortened them,
					// are skipped.
					if (view != null && DrataNoSecondaryAdapter.this.items != null
							&& i < DrataNoSecondaryAdapter.this.items.size()) {
						Product2 p = getItem(i);
						// the row's own detail view (item_detail in list_item_two, detail in the base row)
						TextView detailView = ((ViewHolder) view.getTag()).detailView;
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

	private class SecondaryItemFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// Holding the adapter lock keeps tokens, the total and listFilled consistent with the
			// synchronized ensureLoaded.
			synchronized (DrataNoSecondaryAdapter.this) {
				searchTokens = null;
				// A null constraint becomes "" and then a single empty token.
				String normalized = (constraint == null) ? "" : constraint
						.toString().toLowerCase();
				String normilizedText = AppUtils
						.normalizePersianChars(normalized);
				normalized = AppUtils.toEnglishDigits(normilizedText);
				String[] tokens = normalized.split("\\s+");
				searchTokens = tokens;
				// The total is recounted with the new tokens before page one is fetched.
				setTotalCount(repository.countSalesByFilter(tokens, useExtendedSearch(), customerId, channelId));
				// Lets the pre-sorted block merge again into the new first page.
				listFilled=false;
				
				List<Product2> filteredItems;
				// Extended mode fetches a fresh first page with no pending rows; otherwise the
				// search runs over loadedItems, or all of them when the constraint is null.
				if (isExtendedMode())
					filteredItems = new ArrayList<Product2>(
							fetchPage(0,null));
				else if (constraint != null)
					filteredItems = getQueryHelper()
							.filterAndSortDocuments(tokens, loadedItems, 1, false,
									true, false);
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
					// The list is invalidated before items are replaced.
					notifyDataSetInvalidated();
					items.clear();
					items.addAll((ArrayList<Product2>) r.values);
					refreshPending(true);
					// Non-extended mode drops zero pending rows. Extended mode requests
					// descriptions only for matches that lack one, and only when a constraint is
					// given.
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
								new SecondaryDescriptionTask(itemsToFetch)
										.execute();
							}
						}
					}
					// Pending rows follow the matches, then the list is redrawn.
					appendItems(pendingItems);
					notifyDataSetChanged();
				}
			}
		}

	}

	/**
	 * Builds lines for the pending rows against selectedLines and itemMap, and removes each
	 * pending row whose line rounds to zero, matched by conversion id. A BusinessException leaves
	 * the pending rows untouched.
	 */
	private synchronized void removeZeroValueItems() {
		try {
			ArrayList<ProductUnits> calculatedLine = StockAllocator.buildLines(
					pendingItems, selectedLines, false, document,
					itemMap, true, false);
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
	 * Matches by value with compareTo and returns null when no row has the id.
	 */
	Product2 findItemById(List<Product2> items, Long itemId) {
		for (Product2 item : items) {
			if (item.getId().compareTo(itemId) == 0)
				return item;
		}
		return null;
	}

}
