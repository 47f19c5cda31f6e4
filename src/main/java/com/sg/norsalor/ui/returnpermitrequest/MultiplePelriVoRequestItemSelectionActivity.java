/*
 * Multi-item picker for a request, built on the shared multiple-item selection activity. The
 * constructor plugs in the selection factory, the duplicate checker and the supplier service.
 * initIdsFromDrataNo takes pelriVoRequestId from the loaded request's getCustomer4 id, and the
 * search, count and filter methods pass it to the service. They use route-based calls when
 * fromTour is set and paged list calls otherwise. Sort choices are read from and saved to per-user
 * settings. onItemsSelected returns the chosen items in a result intent and, on a tour, raises a
 * suggestion level before finishing.
 */
package com.sg.norsalor.ui.returnpermitrequest;

import app.model2.Attribute;
import app.model2.CartItem;
import app.model2.PelriVoRequestData;
import model.SalesDocItem;
import app.model2.SuggestionItem;

import app.util.SessionManager;

import app.sales.ServiceLocator;
import app.sales.ui.DuplicateItemChecker;
import app.sales.ui.PelriVoItemSelectionFactory;

import app.state.ReadinessChecks;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.dratano.MultipleDrataNoItemSelectionActivity;

import java.util.ArrayList;
import java.util.List;

import app.product.expiry.ItemSelectionViewMode;

public class MultiplePelriVoRequestItemSelectionActivity extends MultipleDrataNoItemSelectionActivity {
	private Long pelriVoRequestId;

	/**
	 * Set in the constructor, so these collaborators exist before any lifecycle callback runs.
	 */
	public MultiplePelriVoRequestItemSelectionActivity() {
		itemTypeConfig = new PelriVoItemSelectionFactory();
		duplicateItemChecker = new DuplicateItemChecker();
		saleService = ServiceLocator.getSupplierService();
	}

	@Override
	public int getLayoutResId(){
		return 2131889031;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected List<CartItem> loadItemsPage(String query, List<Attribute> includeAttributes) throws BusinessException {
		// The query is split on runs of whitespace, and a null query gives zero keywords. For
		// example, "abc  12" becomes ["abc", "12"]; a leading space adds an empty first keyword.
		String[] keywords = new String[0];
		if (query != null) {
			keywords = query.split("\\s+");
		}

		// On a tour only page 1 is fetched, with a limit of "1000", and later pages come back
		// empty. Otherwise pages hold 50 items, so page 3 starts at offset (3 - 1) * 50 = 100.
		if (fromTour) {
			if (page == 1) {
				return saleService
						.searchClientRecords(keywords, includeAttributes, documentId, 0, "1000", true, true, pelriVoRequestId, null, null, null);
			} else {
				return new ArrayList<>();
			}

		} else {
			return saleService.searchSaleReturns(keywords, includeAttributes, (page - 1) * 50, "50", true, true,
					pelriVoRequestId, null, getSortOption(), isSortAscending(), null, null, null);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int countItems(String query, List<Attribute> includeAttribute) throws BusinessException {
		String[] keywords = new String[0];
		if (query != null) {
			keywords = query.split("\\s+");
		}
		// Counting uses the same tour/non-tour split as loadItemsPage.
		if (fromTour) {
			return saleService.countClientRecords(keywords, includeAttribute, documentId, true, pelriVoRequestId, null);
		} else {
			return saleService.countClientList(keywords, includeAttribute, true, pelriVoRequestId, null, null, null, null);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected List<Attribute> filterItems(String query, List<Attribute> includeAttribute) {
		String[] keywords = new String[0];
		if (query != null) {
			keywords = query.split("\\s+");
		}

		// With one keyword or none, including a null query, the raw query string goes to the
		// filter calls. With two or more, the split keywords are passed instead.
		if (keywords.length <= 1) {
			if (fromTour) {
				return saleService.filterClientRecordsByRoute(query, includeAttribute, documentId, true, null, null, null, null);
			} else {
				return saleService.filterClientRecords(query, includeAttribute, true, null, null, null, null);
			}
		} else {
			if (fromTour) {
				return saleService.pageClientRecords(keywords, includeAttribute, documentId, true, null, null, null, null);
			} else {
				return saleService.filterClientList(keywords, includeAttribute, true, null, null, null, null);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void saveSortOrder(int sortOrder, boolean ascending) {
		try {
			// The order is stored as a long and the direction as a flag, both keyed to the current
			// user. initSortOptions reads the same two keys.
			settingsService.setSettingPair("SelectedReturnSort", (long) sortOrder, SessionManager.getInstance().getCurrentUserId());
			settingsService.setSettingWithFlag("SelectedReturnSortIsAsc", ascending, SessionManager.getInstance().getCurrentUserId());
		} catch (BusinessException e) {
			// ignore
		}
	}

	@Override
	protected void initIdsFromDrataNo() {
		super.initIdsFromDrataNo();
		// Assumes the parent has loaded drataNo as a PelriVoRequestData; any other type
		// fails the cast.
		PelriVoRequestData pelriVoRequest = (PelriVoRequestData) drataNo;
		// pelriVoRequestId stays null when there is no customer, and searches then run with
		// null.
		if (pelriVoRequest.getCustomer4() != null) {
			pelriVoRequestId = pelriVoRequest.getCustomer4().getId();
		}
	}

	@Override
	protected void initViewMode() {
		// The view mode is forced to list before the list is set up and the first page is loaded.
		viewMode = ItemSelectionViewMode.LIST_MODE;
		setupList();
		loadFirstPage();
	}

	@Override
	public boolean isSearchEnabled() {
		return true;
	}

	@Override
	protected void hideSortMenuItem() {
		MenuItem sortItem = menu.findItem(R.id.menu_item_sort);
		// Menu.findItem returns null for an item that is not in the menu, hence the check.
		if (sortItem != null) {
			sortItem.setVisible(false);
		}
	}

	@Override
	public boolean isFromTour() {
		return fromTour;
	}

	@Override
	public void setSelectionEnabled(boolean selectionEnabled) {
		this.selectionEnabled = selectionEnabled;
	}

	@Override
	public boolean isSelectionEnabled() {
		return selectionEnabled;
	}

	@Override
	public void initSortOptions() {
		// With no saved order, code sort (2) is the default, and sortAscending and sortSaved keep
		// their current values. The ascending flag is read only when an order was saved.
		Long selectedSortId = settingsService.findSettingId("SelectedReturnSort", SessionManager.getInstance().getCurrentUserId());
		if(selectedSortId==null){
			selectedSortId = 2L;
		}else {
			// check sort order
			try {
				sortAscending = settingsService.checkSettingValue("SelectedReturnSortIsAsc", SessionManager.getInstance().getCurrentUserId());
			} catch (BusinessException e) {
				// nothing
			}

			sortSaved = true;
		}

		// optionValues must line up index for index with optionLabels; the distance entry (6) is
		// present only when ReadinessChecks.canViewSellPrice() passes.
		int sortOption = selectedSortId.intValue();
		// code sort
		optionLabels.add(R.string.code);
		optionValues.add(2);

		// name sort
		optionLabels.add(R.string.name_label);
		optionValues.add(3);

		// distance sort
		if (ReadinessChecks.canViewSellPrice()) {
			optionLabels.add(R.string.distance);
			optionValues.add(6);
		}

		// favorite sort
		optionLabels.add(R.string.frequent);
		optionValues.add(7);
		// indexOf returns -1 for a saved value that is no longer offered, and that is clamped to
		// 0. For example, a saved 6 selects index 0 (code) when the sell-price check fails. When
		// the check passes, 7 sits at index 3.
		sortIndex = Math.max(0, optionValues.indexOf(sortOption));
	}

	@Override
	protected void onItemsSelected(ArrayList<SalesDocItem> selectedItems) {
		Intent resultIntent = new Intent();

		// An empty selection still returns RESULT_OK, only without the ORDER_ITEMS extra.
		if (!selectedItems.isEmpty()) {
			resultIntent.putExtra("ORDER_ITEMS", toOrderItems(selectedItems));
		}

		setResult(Activity.RESULT_OK, resultIntent);
		// update suggestion and frequent
		if (isFromTour()) {
			try {
				// The suggestion is looked up by the document id. When it is found its level rises
				// by one, for example from 4 to 5. A BusinessException skips the update but does
				// not stop finish.
				SuggestionItem suggestionItem = this.tagService.findBatch(getPelriVoRequestId());
				if (suggestionItem != null) {
					suggestionItem.setLevel(suggestionItem.getLevel() + 1);
					this.tagService.updateBatch(suggestionItem.getFirstIdValue(), suggestionItem);
				}
			} catch (BusinessException e) {
				// nothing
			}
		}

		this.finish();
	}

	/**
	 * Returns documentId, not the pelriVoRequestId field.
	 */
	public Long getPelriVoRequestId() {
		return documentId;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.findItem(R.id.menu_item_report).setVisible(false);
		return true;
	}

}
