/*
 * Lets the user pick several items for a cold non-definitive invoice. The constructor wires in the
 * selection config, the pricing checker and the invoice service. loadItemsPage, countItems and
 * filterItems each choose once between server search through saleService and local search over
 * cloned copies of the document's items. That choice comes from isOnlineSearchEnabled and is
 * cached for the life of the activity. In local mode, countItems returns the size kept by the most
 * recent loadItemsPage, so a load must come before its count. When items are confirmed,
 * onItemsSelected links each one to a line of the invoice's header or status5 document, returns
 * them as the activity result, and for tours increments a batch level before finishing.
 */
package com.sg.norsalor.ui.salesdoceditor.cndi;

import app.model2.AbstractRecord;
import app.model2.Attribute;
import app.model2.CartItem;
import app.model2.DrataNoItem;
import app.model2.ColdNonDefinitiveInvoiceItemData;
import app.model2.NonDefinitiveInvoice;
import model.SalesDocItem;
import app.model2.SalesDocument;
import app.model2.SortableDocument;
import app.model2.SuggestionItem;

import app.valdevel.ColdNonDefinitiveInvoicePricing;
import app.valdevel.MultipleColdNonDefinitiveSalesInvoiceItemSelectionConfig;

import app.order.cache.OrderPolicyCache;

import app.order3.TellaTecItemData;

import app.util.SessionManager;
import app.util.UserRoles;

import app.sales.ServiceLocator;

import app.state.ReadinessChecks;

import app.ui.vehicle.VehicleQuantityFormatter;

import app.product.expiry.SalesItemSorter;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.dratano.MultipleDrataNoItemSelectionActivity;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultipleColdNonDefinitiveSalesInvoiceItemSelectionActivity extends MultipleDrataNoItemSelectionActivity {
	
	/**
	 * Holds clones of the policy cache entries with the parent document cleared. It is built on
	 * the first getItemMap call and reused afterwards, so later changes to the policy cache do not
	 * show here.
	 */
	private OrderPolicyCache itemMapCopy;
	
	/**
	 * Holds clones of the document's items with the parent cleared. It is built once by
	 * getCachedItems, and local searches sort and filter these clones instead of the live items.
	 */
	private List<DrataNoItem> cachedItems;
	
	/**
	 * Stays null until the first isOnlineSearchEnabled call, which fixes the mode for this
	 * activity.
	 */
	private Boolean useOnlineSearch;
	
	private SalesItemSorter searchService;
	
	/**
	 * initIdsFromDrataNo fills these from the address and contact ids, and they stay null when
	 * either is missing. The server count and filter calls receive them. getSourceId returns
	 * documentId, not this field.
	 */
	Long sourceId = null;
	Long secondSourceId = null;
	/**
	 * The size of the last local result list, which countItems returns in local mode. It stays 0
	 * before any load, and it keeps its old value when a load returns null.
	 */
	private int resultCount = 0;
	/**
	 * A cached answer for hasNoPriorityMethod, where null means the setting has not been read yet.
	 */
	private Boolean noPriority = null;
	
	@Override
	protected List<CartItem> loadItemsPage(String searchString, List<Attribute> condList) throws BusinessException {
		// A null search gives no parts. Otherwise the text is split on runs of whitespace; for
		// example, "milk  1l" gives ["milk", "1l"], and "" gives [""].
		String[] searchParts = new String[0];
		if (searchString != null) {
			searchParts = searchString.split("\\s+");
		}
		if(isOnlineSearchEnabled()) {
			if (isFromTour()) {
				// Tour searches fetch everything in one request on page 1, at offset 0 with a
				// limit of "1000". Later pages return empty so paging stops.
				if (page == 1) {
					return saleService.searchClientRecords(searchParts, condList, getSourceId(), 0, "1000", true, true, null, null, null, null);
				} else {
					return new ArrayList<>();
				}
			} else {
				if (getSortOption() == 1) {
					Long InvoicePriorityMethod = ServiceLocator.getSettingsService().findSettingId("InvoicePriorityMethod", SessionManager.getInstance().getCurrentUserId());
					// When the priority method setting is missing, mode 2 is used.
					int invoiceSortMode = InvoicePriorityMethod != null ? InvoicePriorityMethod.intValue() : 2;
					if (invoiceSortMode == 5) {
						List<CartItem> returnResults = null;
						List<CartItem> nonReturnResults = null;
						nonReturnResults = getSearchService().sortByValue(saleService, getCachedItems(), getItemMap(), condList, true, false, false, null, getSortOption(), isSortAscending());
						// Filtering happens only when there is real text, meaning several parts or
						// one non-empty part. A search of "" gives [""] and skips it.
						if (searchParts != null && (searchParts.length > 1 || (searchParts.length == 1 && !searchParts[0].isEmpty()))) {
							nonReturnResults = getSearchService().filterAndSortItems(searchParts, nonReturnResults, 1, false, false, false);
						}
						// The offset is (page - 1) * 50; for example, page 3 starts at offset 100,
						// with pages of "50".
						returnResults = saleService.searchSaleReturns(searchParts, condList, (page - 1) * 50, "50", true, true, null, null, getSortOption(), isSortAscending(), nonReturnResults, null, null);
						
						// A failed lookup is passed on to the caller. The server results are returned alone when there
						// are no local results, or when the last server result's priority exceeds
						// the first local one's. Otherwise the two lists are merged and re-sorted.
						if(nonReturnResults.isEmpty() || (!returnResults.isEmpty() && returnResults.get(returnResults.size() - 1).getPriority() > nonReturnResults.get(0).getPriority())) {
							return returnResults;
						} else {
							nonReturnResults.addAll(returnResults);
							// This reads the field directly. It is already set, because
							// getSearchService was called at the start of this branch.
							Collections.sort(nonReturnResults, VehicleQuantityFormatter.createComparator(1, false, false, false, searchService));
							return nonReturnResults;
						}
					} else {
						return saleService.searchSaleReturns(searchParts, condList, (page - 1) * 50, "50", true, true, null, null, getSortOption(), isSortAscending(), null, null, null);
					}
				} else if(getSortOption() == 5) {
					// Sort option 5 also mixes local and server results, but appends them without
					// re-sorting.
					List<CartItem> nonReturnResults = getSearchService().sortByValue(saleService, getCachedItems(), getItemMap(), condList, true, false, false, null, getSortOption(), isSortAscending());
					if (searchParts.length > 1 || (searchParts.length == 1 && !searchString.isEmpty())) {
						nonReturnResults = getSearchService().filterAndSortItems(searchParts, nonReturnResults, getSortOption(), isSortAscending(), false, false);
					}
					List<CartItem> returnResults = saleService.searchSaleReturns(searchParts, condList, (page - 1) * 50, "50", true, true, null, null, getSortOption(), isSortAscending(), nonReturnResults, null, null);
					// Local results go out only on page 1. Later pages carry server results alone,
					// so local items are not repeated.
					if (page > 1) {
						nonReturnResults = new ArrayList<>();
					}
					if(returnResults != null) {
						nonReturnResults.addAll(returnResults);
					}
					return nonReturnResults;
				} else {
					// Every other sort option uses the server list alone.
					return saleService.searchSaleReturns(searchParts, condList, (page - 1) * 50, "50", true, true, null, null, getSortOption(), isSortAscending(), null, null,null);
				}
			}
		} else {
			List<CartItem> prioritizedItems;
			if (isFromTour()) {
				// A local tour search groups by documentId and filters with mode 2 in ascending
				// order.
				prioritizedItems = getSearchService().loadByGroup(getSourceId(), saleService, getCachedItems(), 
						 getItemMap(), condList, true, false, false, null, false);
				if (searchParts.length > 1 || (searchParts.length == 1 && !searchParts[0].isEmpty())) {
					prioritizedItems = getSearchService().filterAndSortItems(searchParts, prioritizedItems, 2, true, false, false);
				}
				// Kept for countItems, which has no list of its own to count in local mode.
				if (prioritizedItems != null)
					resultCount = prioritizedItems.size();
			} else {
				prioritizedItems = getSearchService().loadPrioritizedItems(saleService, getCachedItems(), getItemMap(), condList, true, false, false, null, false, getSortOption(), isSortAscending());
				if (searchParts.length > 1 || (searchParts.length == 1 && !searchParts[0].isEmpty())) {
					prioritizedItems = getSearchService().filterAndSortItems(searchParts, prioritizedItems, getSortOption(), isSortAscending(), false, false);
				}
				if (prioritizedItems != null)
					resultCount = prioritizedItems.size();
			}
			return prioritizedItems;
		}
	}
	
	@Override
	protected int countItems(String searchString, List<Attribute> condList) throws BusinessException {
		String[] searchParts = new String[0];
		if (searchString != null) {
			searchParts = searchString.split("\\s+");
		}
		if(isOnlineSearchEnabled()) {
			// The tour count is scoped by documentId, and the other count is not. Both pass
			// sourceId and secondSourceId.
			if (fromTour)
				return saleService.countClientRecords(searchParts, condList, documentId, true, sourceId, secondSourceId);
			else
				return saleService.countClientList(searchParts, condList, true, sourceId, secondSourceId, null, null, null);
		} else {
			// This is correct only after loadItemsPage has run for the same search.
			return resultCount;
		}
	}
	
	@Override
	protected List<Attribute> filterItems(String searchString, List<Attribute> condList) throws BusinessException {
		String[] searchParts = new String[0];
		if (searchString != null) {
			searchParts = searchString.split("\\s+");
		}
		if(isOnlineSearchEnabled()) {
			// For one term or none, the raw searchString goes to the server. For several terms,
			// the split parts go instead.
			if (searchParts.length <= 1) {
				if (fromTour)
					return saleService.filterClientRecordsByRoute(searchString, condList, documentId, true, sourceId, secondSourceId, null, null);
				else
					return saleService.filterClientRecords(searchString, condList, true, sourceId, secondSourceId, null, null);
			} else {
				if (fromTour)
					return saleService.pageClientRecords(searchParts, condList, documentId, true, sourceId, secondSourceId, null, null);
				else
					return saleService.filterClientList(searchParts, condList, true, sourceId, secondSourceId, null, null);
			}
		} else {
			List<CartItem> prioritizedItems = getSearchService().loadPrioritizedItems(saleService, getCachedItems(), getItemMap(), condList, true, false, false, null, false, getSortOption(), isSortAscending());
			// A null search has zero parts, so relatedRecordsOf covers every prioritized item. A
			// search of "" has one empty part and goes through findRelatedRecords.
			if (searchParts.length >= 1) {
				return getSearchService().findRelatedRecords(searchParts, prioritizedItems);
			} else {
				return getSearchService().relatedRecordsOf(prioritizedItems);
			}
		}
	}
	
	@Override
	public void saveSortOrder(int sortValue, boolean sortAscending) {
		try {
			// Failures are ignored. If the second write fails, the sort value is saved without its
			// direction.
			settingsService.setSettingPair("SelectedInvoiceSort", (long) sortValue, SessionManager.getInstance().getCurrentUserId());
			settingsService.setSettingWithFlag("SelectedInvoiceSortIsAsc", sortAscending, SessionManager.getInstance().getCurrentUserId());
		} catch (BusinessException e) {
		}
		
	}
	
	@Override
	public void setSelectionEnabled(boolean selectionEnabled) {
		this.selectionEnabled= selectionEnabled;
		
	}
	
	public MultipleColdNonDefinitiveSalesInvoiceItemSelectionActivity() {
		super();
		// These fields are set before any search runs. Every saleService call in this class uses
		// the cold non-definitive invoice service set here.
		itemTypeConfig = new MultipleColdNonDefinitiveSalesInvoiceItemSelectionConfig();
		duplicateItemChecker = new ColdNonDefinitiveInvoicePricing();
		saleService = ServiceLocator.getColdNonDefinitiveInvoiceService();
	}
	
	@Override
	public void initSortOptions() {
		int sortOption;
		// Any priority method setting forces sort option 1 and ignores a saved sort. A saved sort
		// is used only when no priority method exists.
		Long InvoicePriorityMethod = settingsService.findSettingId("InvoicePriorityMethod", SessionManager.getInstance().getCurrentUserId());
		if(InvoicePriorityMethod != null) {
			sortOption = 1;
		} else {
		
			Long selectedSort = settingsService.findSettingId("SelectedInvoiceSort", SessionManager.getInstance().getCurrentUserId());
			if (selectedSort != null) {
				try {
					Boolean isAscending = settingsService.checkSettingValue("SelectedInvoiceSortIsAsc", SessionManager.getInstance().getCurrentUserId());
					sortAscending = isAscending;
				} catch (BusinessException e) {
				}
				// sortSaved becomes true even if reading the direction failed, and in that case
				// sortAscending keeps its previous value.
				sortSaved = true;
			} else {
				selectedSort = 1L;
			}
			sortOption = selectedSort.intValue();
		}

		// Values 1, 2, 3 and 7 are always offered. Values 5, 6 and 8 depend on roles, permissions
		// and the profit setting, and 4 is not added here.
		optionLabels.add(2131886654);
		optionValues.add(1);

		optionLabels.add(2131888230);
		optionValues.add(2);

		optionLabels.add(2131888243);
		optionValues.add(3);
		
		if (UserRoles.isHotSeller() || UserRoles.isDistributionAgent() || (UserRoles.isVisitor() && ReadinessChecks.canViewInventoryRemaining())) {
			optionLabels.add(2131888950);
			optionValues.add(5);
		}
		

		if (ReadinessChecks.canViewSellPrice()) {
			optionLabels.add(2131888233);
			optionValues.add(6);
		}

		optionLabels.add(2131886651);
		optionValues.add(7);
		boolean showProfit=false;
		try {
			showProfit=ServiceLocator.getSettingsService().checkSettingValue("showProfitMargin",SessionManager.getInstance().getCurrentUserId());
		} catch (BusinessException e) {
		}
		if (showProfit&&ReadinessChecks.canViewConsumerPrice()&&ReadinessChecks.canViewSellPrice()) {
			optionLabels.add(2131888278);
			optionValues.add(8);
		}
		// indexOf gives -1 when the chosen option is not offered. For example, a saved 5 for a
		// user who can no longer see that option falls back to index 0, the first option.
		sortIndex = Math.max(0, optionValues.indexOf(sortOption));

	}
	
	
	@Override
	public boolean isSelectionEnabled(){
		return selectionEnabled;
	}
	
	@Override
	protected void onItemsSelected(ArrayList<SalesDocItem> selectedItems) {
		Intent intent = new Intent();
		// An empty selection still returns RESULT_OK, but with no ORDER_ITEMS extra. The header
		// takes precedence over status5. If both are null, the items are returned without links.
		if (!selectedItems.isEmpty()) {
			if (((NonDefinitiveInvoice) drataNo).getHeader() != null) {
				applyReturnItems(selectedItems);
			} else if (((NonDefinitiveInvoice) drataNo).getStatus5() != null) {
				applyOrderItems(selectedItems);
			}
			intent.putExtra("ORDER_ITEMS", toOrderItems(selectedItems));
		}
		setResult(Activity.RESULT_OK, intent);
		// The result is set before the tour batch update. Errors are ignored, so a failure there
		// still finishes with the selection.
		if (isFromTour()) {
			try {
				SuggestionItem sugg = tagService.findBatch(getSourceId());
				if (sugg != null) {
					sugg.setLevel(sugg.getLevel() + 1);
					tagService.updateBatch(sugg.getFirstIdValue(), sugg);
				}
			} catch (BusinessException e) {
			}
		}
		finish();
	}
	
	/**
	 * The candidates are the header's lines minus those already used as a delivery by this
	 * document's items. Each selected item takes the first remaining line with the same product,
	 * batch (null-safe) and unit, or failing that, the same product and batch. For example, lines
	 * A(b1, box) and B(b1, piece) with a selected item (b1, piece) give B, even though A comes
	 * first.
	 */
	private void applyReturnItems(List<SalesDocItem> selectedItems) {
		SalesDocument header = ((NonDefinitiveInvoice) drataNo).getHeader();

		List<SalesDocItem> docItems = new ArrayList<>(header.getDrataNoItems());

		List<SalesDocItem> toBeRemoved = new ArrayList<SalesDocItem>();

		for (SalesDocItem item : getDrataNoItems()) {
			ColdNonDefinitiveInvoiceItemData data = (ColdNonDefinitiveInvoiceItemData) item;
			AbstractRecord delivery = data.getDelivery();
			for (SalesDocItem docItem : docItems) {
				if (delivery != null
						&& delivery.getId().equals(
								docItem.getId())) {
					toBeRemoved.add(docItem);
				}
			}
		}

		docItems.removeAll(toBeRemoved);

		nextItem:
		for (SalesDocItem item : selectedItems) {
			ColdNonDefinitiveInvoiceItemData coldNonDefInvoiceItem = (ColdNonDefinitiveInvoiceItemData) item;

			// look for exact match
			for (SalesDocItem docItem : docItems) {
				if (coldNonDefInvoiceItem.getProduct().equals(
						docItem.getProduct())
						&& Objects.equals(coldNonDefInvoiceItem.getBatch(), docItem
								.getBatch())
								&& coldNonDefInvoiceItem.getUnit().equals(
										docItem.getUnit())) {
					// Matched document items are removed from the candidate list, so each
					// document item is linked at most once in one pass.
					coldNonDefInvoiceItem.setDelivery((SortableDocument) docItem);
					// The list is changed inside the for-each, and the loop is left right away so
					// the stale iterator is never advanced again. This avoids
					// ConcurrentModificationException.
					docItems.remove(docItem);
					continue nextItem;
				}
			}
			// otherwise match on product and batch only
			for (SalesDocItem docItem : docItems) {
				if (coldNonDefInvoiceItem.getProduct().equals(
						docItem.getProduct())
						&& Objects.equals(
								coldNonDefInvoiceItem.getBatch(),
								docItem.getBatch())) {
					coldNonDefInvoiceItem.setDelivery((SortableDocument) docItem);
					docItems.remove(docItem);
					// As above, the loop breaks right after the removal so iteration does not
					// continue over the changed list.
					break;
				}
			}
		}
	}
	
	/**
	 * Follows the same matching as applyReturnItems, but uses the status5 document's lines and the
	 * items' status link.
	 */
	private void applyOrderItems(ArrayList<SalesDocItem> selectedItems) {
		SalesDocument header = ((NonDefinitiveInvoice) drataNo).getStatus5();

		List<SalesDocItem> docItems = new ArrayList<>(header.getDrataNoItems());

		List<SalesDocItem> toBeRemoved = new ArrayList<SalesDocItem>();

		for (SalesDocItem item : getDrataNoItems()) {
			ColdNonDefinitiveInvoiceItemData data = (ColdNonDefinitiveInvoiceItemData) item;
			AbstractRecord status = data.getStatus();
			for (SalesDocItem docItem : docItems) {
				if (status != null
						&& status.getId().equals(
								docItem.getId())) {
					toBeRemoved.add(docItem);
				}
			}
		}

		docItems.removeAll(toBeRemoved);

		nextItem:
		for (SalesDocItem item : selectedItems) {
			ColdNonDefinitiveInvoiceItemData coldNonDefInvoiceItem = (ColdNonDefinitiveInvoiceItemData) item;

			// look for exact match
			for (SalesDocItem docItem : docItems) {
				if (coldNonDefInvoiceItem.getProduct().equals(
						docItem.getProduct())
						&& Objects.equals(coldNonDefInvoiceItem.getBatch(), docItem
								.getBatch())
								&& coldNonDefInvoiceItem.getUnit().equals(
										docItem.getUnit())) {
					coldNonDefInvoiceItem.setStatus((TellaTecItemData) docItem);
					docItems.remove(docItem);
					continue nextItem;
				}
			}
			// otherwise match on product and batch only
			for (SalesDocItem docItem : docItems) {
				if (coldNonDefInvoiceItem.getProduct().equals(
						docItem.getProduct())
						&& Objects.equals(
								coldNonDefInvoiceItem.getBatch(),
								docItem.getBatch())) {
					coldNonDefInvoiceItem.setStatus((TellaTecItemData) docItem);
					docItems.remove(docItem);
					break;
				}
			}
		}
	}

	@Override
	public int getTitleRes() {
		return 2131889031;
	}
	
	@Override
	protected void initIdsFromDrataNo() {
		super.initIdsFromDrataNo();
		NonDefinitiveInvoice document = ((NonDefinitiveInvoice) this.drataNo);
		// When the address or contact is missing, the matching id stays null, and the server calls
		// receive null for it.
		if (document.getAddress() != null) {
			sourceId = document.getAddress().getId();
		}
		if (document.getContact() != null) {
			secondSourceId = document.getContact().getId();
		}
	}
	
	@Override
	protected void hideSortMenuItem() {
		MenuItem sort = menu.findItem(R.id.action_sort);
		// The menu may not contain the sort action, hence the null check.
		if (sort != null)
			sort.setVisible(false);
	}
	
	@Override
	public boolean isFromTour() {
		return fromTour;
	}
	
	@Override
	public boolean hasNoPriorityMethod() {
		if (noPriority == null) {
			// The setting is read once and then cached for the life of the activity.
			noPriority = settingsService.findSettingId("InvoicePriorityMethod", SessionManager.getInstance().getCurrentUserId()) == null;
		}
		return noPriority;
	}
	
	private boolean isOnlineSearchEnabled() {
		if (useOnlineSearch == null) {
			useOnlineSearch = VehicleQuantityFormatter.isVehicleCheckWarningOnly();
		}
		return useOnlineSearch;
	}
	
	public List<DrataNoItem> getCachedItems() {
		if (cachedItems == null) {
			cachedItems = new ArrayList<DrataNoItem>();
			for (DrataNoItem item : toDrataNoItems(getDrataNoItems())) {
				AbstractRecord cdi = item;
				try {
					// Clones are taken so that local sorting works on copies detached from the
					// document. An item whose clone fails is printed and left out.
					DrataNoItem tourItem = (DrataNoItem) cdi.clone();
					tourItem.setParentDocument(null);
					cachedItems.add(tourItem);
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
		}
		return cachedItems;
	}
	
	public Long getSourceId() {
		return documentId;
	}
	
	public OrderPolicyCache getItemMap() {
		if (itemMapCopy == null) {
			itemMapCopy = new OrderPolicyCache();
			for (Long key : getPolicyCache().getResults()
					.keySet()) {
				DrataNoItem cdi = getPolicyCache().getResults().get(key);
				DrataNoItem tourItem = null;
				try {
					// If cloning fails, null is stored under that key.
					tourItem = (DrataNoItem) cdi.clone();
					tourItem.setParentDocument(null);
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
				itemMapCopy.getResults().put(key, tourItem);
			}
		}
		return itemMapCopy;
	}
	
	public SalesItemSorter getSearchService() {
		if (searchService == null) {
			// A single sorter is created lazily and reused for every search in this activity.
			searchService = new SalesItemSorter();
		}
		return searchService;
	}
}
