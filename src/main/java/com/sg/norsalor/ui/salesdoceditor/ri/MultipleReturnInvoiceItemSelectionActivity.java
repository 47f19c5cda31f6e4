/*
 * Lets the user pick several items for a return invoice and hands them back to the calling screen
 * as an OK result. Items come from one of two sources. On a tour, client records are loaded in a
 * single first page. Otherwise sale returns are paged 50 at a time. Both sources are narrowed by
 * the invoice's payment and shipment ids, which initIdsFromDrataNo reads from the invoice. The
 * sort choice is saved per user and restored by initSortOptions. When items are confirmed, each
 * selected row becomes a ReturnInvoiceItemData through createDrataNoItem.
 */
package com.sg.norsalor.ui.salesdoceditor.ri;

import app.model2.Attribute;
import app.model2.CartItem;
import app.model2.ReturnInvoiceData;
import app.model2.ReturnInvoiceItemData;
import model.SalesDocItem;
import app.model2.SuggestionItem;

import app.product.expiry.ItemSelectionViewMode;

import app.returninvoice.ReturnInvoiceItemChecker;
import app.returninvoice.ReturnInvoiceItemSelectionConfig;

import app.sales.ServiceLocator;

import app.service.StockService;

import app.state.ReadinessChecks;

import app.util.SessionManager;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.dratano.MultipleDrataNoItemSelectionActivity;

import java.util.ArrayList;
import java.util.List;

public class MultipleReturnInvoiceItemSelectionActivity extends MultipleDrataNoItemSelectionActivity {

	/**
	 * Id of the invoice's payment, set in initIdsFromDrataNo and passed to the loading and
	 * counting searches; it stays null when the invoice has no payment.
	 */
	private Long primaryPartnerId;
	/**
	 * Id of the invoice's shipment, handled like primaryPartnerId and null when the invoice has no
	 * shipment.
	 */
	private Long secondaryPartnerId;

	/**
	 * Puts the return-invoice selection config, the duplicate checker and the client service into
	 * the inherited fields that the loading methods below use.
	 */
	public MultipleReturnInvoiceItemSelectionActivity() {
		this.itemTypeConfig = new ReturnInvoiceItemSelectionConfig();
		this.duplicateItemChecker = new ReturnInvoiceItemChecker();
		this.saleService = ServiceLocator.getClientService();
	}

	@Override
	public int getTitleRes() {
		return R.string.return_invoice_title;
	}

	@Override
	protected List<CartItem> loadItemsPage(String searchQuery, List<Attribute> selectedAttributes)
			throws BusinessException {
		// A null query becomes an empty word array; otherwise the query is split on whitespace
		// runs, so "ab  cd" gives ["ab", "cd"].
		String[] filterValues = searchQuery != null ? searchQuery.split("\\s+") : new String[0];
		// On a tour, page 1 asks for up to "1000" records from offset 0, and every later page is
		// empty, so paging stops after the first load.
		if (fromTour) {
			// All client records are loaded with the first page
			if (page == 1) {
				return saleService.searchClientRecords(
						filterValues, selectedAttributes, documentId,
						0,
						"1000", true, true,
						primaryPartnerId, secondaryPartnerId, null, null);
			} else {
				return new ArrayList<>();
			}
		} else {
			// Outside a tour, pages hold 50 rows at offset (page - 1) * 50; for example, page 3
			// starts at offset 100.
			return saleService.searchSaleReturns(
					filterValues, selectedAttributes, (page - 1) * 50,
					"50", true, true,
					primaryPartnerId, secondaryPartnerId, getSortOption(), isSortAscending(), null, null, null
			);
		}
	}

	@Override
	protected int countItems(String searchQuery, List<Attribute> selectedAttributes) throws BusinessException {
		String[] filterValues = searchQuery != null ? searchQuery.split("\\s+") : new String[0];
		if (fromTour) {
			return saleService.countClientRecords(filterValues, selectedAttributes, documentId, true,
					primaryPartnerId, secondaryPartnerId);
		} else {
			return saleService.countClientList(filterValues, selectedAttributes, true,
					primaryPartnerId, secondaryPartnerId, null, null, null);
		}
	}

	@Override
	protected List<Attribute> filterItems(String searchQuery, List<Attribute> selectedAttributes) {
		String[] filterValues = searchQuery != null ? searchQuery.split("\\s+") : new String[0];
		// A query of at most one word goes to the string-based filters. Two or more words go to
		// the word-array variants, each chosen by fromTour.
		if (filterValues.length <= 1) {
			if (fromTour) {
				return saleService
						.filterClientRecordsByRoute(searchQuery, selectedAttributes, documentId, true, null, null, null, null);
			} else {
				return saleService.filterClientRecords(searchQuery, selectedAttributes, true,
						null, null, null, null);
			}
		} else {
			if (fromTour) {
				return saleService
						.pageClientRecords(filterValues, selectedAttributes, documentId, true, null, null, null, null);
			} else {
				return saleService.filterClientList(filterValues, selectedAttributes, true,
						null, null, null, null);
			}
		}
	}

	@Override
	public void saveSortOrder(int sort, boolean sortAsc) {
		// Stores the sort code as a long and the ascending flag, both keyed by the current user. A
		// BusinessException is swallowed, so the choice is then simply not kept.
		try {
			settingsService.setSettingPair("SelectedReturnSort", (long) sort,
					SessionManager.getInstance().getCurrentUserId());
			settingsService.setSettingWithFlag("SelectedReturnSortIsAsc",
					sortAsc, SessionManager.getInstance().getCurrentUserId());
		} catch (BusinessException e) {
		}
	}

	@Override
	protected void initIdsFromDrataNo() {
		// Base init has to run first so drataNo is set before it is cast here.
		super.initIdsFromDrataNo();
		// The base init must already have set drataNo, and here drataNo must be a
		// ReturnInvoiceData, or the cast throws.
		ReturnInvoiceData returnInvoice = ((ReturnInvoiceData) drataNo);
		if (returnInvoice.getPayment() != null) {
			primaryPartnerId = returnInvoice.getPayment().getId();
		}
		if (returnInvoice.getShipment() != null) {
			secondaryPartnerId = returnInvoice.getShipment().getId();
		}
	}

	@Override
	protected void initViewMode() {
		// The view mode is fixed to list mode, and the list is set up before the first page is
		// requested.
		viewMode = ItemSelectionViewMode.LIST_MODE;
		setupList();
		loadFirstPage();
	}

	@Override
	public void setSelectionEnabled(boolean itemSelectionEnabled) {
		this.selectionEnabled = itemSelectionEnabled;
	}

	@Override
	public void initSortOptions() {
		// With no saved sort, code 2 is used and sortAscending keeps its current value. A saved
		// sort also reads the ascending flag and marks sortSaved.
		Long sortSetting = settingsService.findSettingId("SelectedReturnSort",
				SessionManager.getInstance().getCurrentUserId());
		if (sortSetting == null) {
			sortSetting = 2L;
		} else {
			try {
				sortAscending = settingsService.checkSettingValue(
						"SelectedReturnSortIsAsc",
						SessionManager.getInstance().getCurrentUserId());
			} catch (BusinessException e) {
			}
			sortSaved = true;
		}
		int selectedSort = sortSetting.intValue();
		optionLabels.add(R.string.code);
		optionValues.add(2);
		optionLabels.add(R.string.title_catalog_item);
		optionValues.add(3);
		// The stock option (value 6) is offered only when the user may view the sell price.
		if(ReadinessChecks.canViewSellPrice()) {
			optionLabels.add(R.string.stock);
			optionValues.add(6);
		}
		optionLabels.add(R.string.price);
		optionValues.add(7);
		// Maps the saved code to its position in optionValues. A code that is not offered gives -1
		// and falls back to 0; for example, a saved 6 while stock is hidden selects the code
		// option.
		sortIndex = Math.max(0, optionValues.indexOf(selectedSort));
	}

	@Override
	protected void onItemsSelected(ArrayList<SalesDocItem> items) {
		Intent data = new Intent();
		// An empty selection still returns RESULT_OK, just without the "ORDER_ITEMS" extra.
		if (!items.isEmpty()) {
			data.putExtra("ORDER_ITEMS", toOrderItems(items));
		}
		setResult(Activity.RESULT_OK, data);
		if (isFromTour()) {
			try {
				// On a tour, the level of the batch found by this document id goes up by one. A
				// failure here is ignored because the result is already set.
				SuggestionItem suggestionItem = tagService.findBatch(getSourceId());
				if (suggestionItem != null) {
					suggestionItem.setLevel(suggestionItem.getLevel() + 1);
					tagService.updateBatch(suggestionItem.getFirstIdValue(), suggestionItem);
				}
			} catch (BusinessException exception) {
			}
		}
		finish();
	}

	public Long getSourceId() {
		return documentId;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Hides the settings action that the base menu inflates.
		MenuItem settingsMenuItem = menu.findItem(R.id.action_setting);
		settingsMenuItem.setVisible(false);
		return true;
	}

	@Override
	public boolean isFromTour() {
		return fromTour;
	}

	@Override
	public boolean isReturnDocument() {
		return true;
	}

	@Override
	protected void hideUnsupportedMenuItems() {
		// Hides the barcode action only when the menu contains it.
		MenuItem barcodeMenuItem = menu.findItem(2131363629);

		if(barcodeMenuItem != null)
			barcodeMenuItem.setVisible(false);
	}

	@Override
	protected SalesDocItem createDrataNoItem(CartItem cartItem) {
		StockService stockService = ServiceLocator.getStockService();
		ReturnInvoiceItemData returnInvoiceItem = new ReturnInvoiceItemData();
		returnInvoiceItem.setSubItems(cartItem.getSubItems());
		// A missing weight makes the quantity 1.
		returnInvoiceItem.setQuantity(cartItem.getWeight() != null ? cartItem.getWeight() : Double.valueOf(1));
		returnInvoiceItem.setProduct(cartItem.getProduct());
		returnInvoiceItem.setProductUnit(cartItem.getShipping());
		// The price is kept as a string, and a null price stays null.
		returnInvoiceItem.setPrice(cartItem.getPrice() == null ? null : cartItem.getPrice().toString());
		returnInvoiceItem.setDiscount(cartItem.getSchedule());
		returnInvoiceItem.setProductionDate(cartItem.getProductionDate());
		returnInvoiceItem.setExpirationDate(cartItem.getExpirationDate());
		returnInvoiceItem.setAdjusted(cartItem.isAdjusted());
		returnInvoiceItem.setNote(cartItem.getNote());
		returnInvoiceItem.setLinkedItems(cartItem.getLinkedItems());
		// The item type is always the one stockService.findAddress returns for "ITEM_TYPE" and
		// "1", whatever the cart item holds.
		returnInvoiceItem.setItemType(stockService.findAddress("ITEM_TYPE", "1"));
		returnInvoiceItem.setCartItemId(cartItem.getId());
		return returnInvoiceItem;
	}

	@Override
	public boolean isSelectionEnabled() {
		return selectionEnabled;
	}
}
