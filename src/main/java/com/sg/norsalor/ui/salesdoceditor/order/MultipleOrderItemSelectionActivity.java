/*
 * Drives the order item picker on top of MultipleDrataNoItemSelectionActivity. The base calls
 * loadItemsPage, countItems and filterItems, and each picks one of three query families by mode:
 * tour (fromTour), route (routeMode) or the regular paged list. initIdsFromDrataNo fills the
 * customer, ship-to, drataNo and contract ids that those queries pass, and they stay null until it
 * has run. Sort choices are read from and saved to per-user settings, and an OrderPriorityMethod
 * setting forces index 0. Confirmed items get prices through AppUtils.setItemPrices; selected
 * items are appended to ItemCache, the result is set to RESULT_OK and the screen finishes.
 */
package com.sg.norsalor.ui.salesdoceditor.order;

import app.model2.Attribute;
import app.model2.CartItem;
import app.model2.Document4;
import app.model2.OrderData;
import model.SalesDocItem;
import app.model2.SuggestionItem;

import app.pricing.SortOrder;
import app.pricing.SortType;

import app.norrilia.ItemCache;

import app.sales.ServiceLocator;
import app.sales.ui.DuplicateItemChecker;

import app.service.SummaryRepository;

import app.state.ReadinessChecks;

import app.util.AppUtils;
import app.util.SessionManager;
import app.util.UserRoles;

import android.content.Intent;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.dratano.MultipleDrataNoItemSelectionActivity;

import java.util.ArrayList;
import java.util.List;

@Deprecated(since = "Sam Orland Refactored it")
public class MultipleOrderItemSelectionActivity extends MultipleDrataNoItemSelectionActivity {

    /**
     * Null when the order has no getCustomer3 value; it is passed as is to the queries.
     */
    Long customerId = null;
    Long shipToId = null;

    private Long drataNoId;
    private Long contractId;

    /**
     * Cached answer of hasNoPriorityMethod; null means the setting has not been looked up yet.
     */
    private Boolean priorityMethodAbsent = null;

    public MultipleOrderItemSelectionActivity() {
        itemTypeConfig = new OrderItemTypeConfig();
        duplicateItemChecker = new DuplicateItemChecker();
        saleService = ServiceLocator.getSummaryRepository();
    }

    @Override
    protected List<CartItem> loadItemsPage(final String searchString, List<Attribute> attributesArray) {
        // Splits on whitespace: "red shirt" gives two words, a null string gives none, and an
        // empty string gives one empty word.
        final String[] search = (searchString != null) ? searchString.split("\\s+") : new String[0];
        List<CartItem> cartItems;

        // Tour mode serves everything on page 1 (up to 1000 rows) and an empty list for any later
        // page, so paging stops after one page.
        if (fromTour) {
            cartItems = page == 1 ? saleService.searchClientRecords(search, attributesArray, documentId,
                    0, "1000", true, isAvailableOnly(), customerId, shipToId, null, null) : new ArrayList<>();
        } else if (routeMode) {
            List<CartItem> productDetails = ((SummaryRepository) saleService).searchSummary(search,
                    attributesArray, drataNo.getCustomer().getId(), 0, "1000", true, isAvailableOnly(), customerId, shipToId, null, null);
            cartItems = productDetails;
        } else {
            // Regular mode pages by 50, so page 3 starts at offset (3 - 1) * 50 = 100, sorted by
            // the chosen option and direction.
            List<CartItem> productDetails = ((SummaryRepository) saleService).searchSummaryItems(search, attributesArray, (page - 1) * 50, "50",
                    true, isAvailableOnly(), customerId, shipToId, SortType.getSortTypeFromOldConstants(getSortOption()),
                    isSortAscending() ? SortOrder.Ascending : SortOrder.Descending, null, AppUtils.getProductsListType(), drataNoId,
                    contractId, SessionManager.getInstance().getCurrentUserId(), null, null);
            cartItems = productDetails;
        }

        return cartItems;
    }

    @Override
    protected int countItems(final String searchString, List<Attribute> attributesArray) throws BusinessException {
        final String[] search = (searchString != null) ? searchString.split("\\s+") : new String[0];
        if (fromTour) {
            return saleService.countClientRecords(search, attributesArray, documentId, isAvailableOnly(), customerId, shipToId);
        } else if (routeMode) {
            return 0;
        }
        return saleService.countFilteredClients(search, attributesArray, isAvailableOnly(), customerId, shipToId, null,
                AppUtils.getProductsListType(), drataNoId, contractId, SessionManager.getInstance().getCurrentUserId());
    }

    @Override
    protected List<Attribute> filterItems(String searchString, List<Attribute> attributeList) {
        final String[] search = (searchString != null) ? searchString.split("\\s+") : new String[0];
        // One word or none uses the raw string, and two or more use the split words, so "red
        // shirt" takes the else branch.
        if (search.length <= 1) {
            return fromTour ? saleService.filterClientRecordsByRoute(searchString, attributeList, documentId, isAvailableOnly(),
                    customerId, shipToId, null, null) : saleService.filterClientRecords(searchString,
                    attributeList, isAvailableOnly(), customerId, shipToId, null, null);
        } else {
            return fromTour ? saleService.pageClientRecords(search, attributeList, documentId, isAvailableOnly(),
                    customerId, shipToId, null, null) : saleService.filterClientList(search, attributeList, isAvailableOnly(),
                    customerId, shipToId, null, null);
        }
    }

    private void addSelectedItems(List<CartItem> cartItems) {
        AppUtils.setItemPrices(MultipleOrderItemSelectionActivity.this, cartItems, customerId, shipToId, drataNoId,
                contractId);
    }

    @Override
    protected void onItemsConfirmed(List<CartItem> items) {
        // The base handling runs before prices are applied to the same items.
        super.onItemsConfirmed(items);
        addSelectedItems(items);
    }

    @Override
    public int getLayoutResId() {
        return 2131889032;
    }

    @Override
    public void setEditable(boolean mode) {
        this.editable = mode;
    }

    @Override
    public void saveSortOrder(int sortOrder, boolean ascending) {
        // The index is stored as a long and the direction is stored separately; if either write
        // throws, the rest is skipped without notice.
        try {
            settingsService.setSettingPair("SelectedOrderSort", (long) sortOrder,
                    SessionManager.getInstance().getCurrentUserId());
            settingsService.setSettingWithFlag("SelectedOrderSortIsAsc", ascending,
                    SessionManager.getInstance().getCurrentUserId());
        } catch (BusinessException ignored) {
        }
    }

    @Override
    public void initSortOptions() {
        // When an OrderPriorityMethod setting exists, index 0 is used and the saved sort and
        // direction are not read.
        if (settingsService.findSettingId("OrderPriorityMethod",
                SessionManager.getInstance().getCurrentUserId()) != null) {
            sortIndex = 0;
        } else {
            Long aLong = settingsService.findSettingId("SelectedOrderSort",
                    SessionManager.getInstance().getCurrentUserId());
            // With no saved sort, index 0 is used and sortAscending and sortSaved are left as they
            // were.
            if (aLong == null) {
                aLong = 0L;
            } else {
                try {
                    sortAscending = settingsService.checkSettingValue("SelectedOrderSortIsAsc",
                            SessionManager.getInstance().getCurrentUserId());
                } catch (BusinessException ignored) {
                }
                sortSaved = true;
            }
            sortIndex = aLong.intValue();
        }
        // Labels and values are appended in pairs, so position i in optionLabels matches
        // optionValues at i. The values are not contiguous (0, 2, 3, ...), so an option's value
        // differs from its position.
        optionLabels.add(2131886654);
        optionValues.add(0);

        optionLabels.add(2131888230);
        optionValues.add(2);
        optionLabels.add(2131888243);
        optionValues.add(3);
        // This option appears for hot sellers, distribution agents, or visitors allowed to see
        // remaining inventory.
        if (UserRoles.isHotSeller() || UserRoles.isDistributionAgent()
                || (UserRoles.isVisitor() && ReadinessChecks.canViewInventoryRemaining())) {
            optionLabels.add(2131888950);
            optionValues.add(4);
        }
        if (ReadinessChecks.canViewSellPrice()) {
            optionLabels.add(2131888233);
            optionValues.add(6);
        }
        optionLabels.add(2131886651);
        optionValues.add(7);
        Boolean showProfitMargin = false;
        try {
            showProfitMargin = ServiceLocator.getSettingsService()
                    .checkSettingValue("showProfitMargin", SessionManager.getInstance().getCurrentUserId());
        } catch (BusinessException ignored) {
        }
        // Needs the showProfitMargin setting plus both price visibilities; a failed lookup leaves
        // the setting false.
        if (showProfitMargin && ReadinessChecks.canViewConsumerPrice() && ReadinessChecks.canViewSellPrice()) {
            optionLabels.add(2131888278);
            optionValues.add(8);
        }
    }

    @Override
    protected void onItemsSelected(final ArrayList<SalesDocItem> selectedDrataNoItems) {
        final Intent data = new Intent();
        // Nothing is added for an empty selection, but the result is still RESULT_OK with an empty
        // Intent.
        if (!selectedDrataNoItems.isEmpty()) {
            ItemCache.getItems().addAll(toDrataNoItems(selectedDrataNoItems));
        }
        setResult(RESULT_OK, data);
        if (isFromTour()) {
            try {
                // The batch is looked up by getDrataNoId, which is documentId. A found batch has
                // its level raised by one, for example from 2 to 3, and any BusinessException
                // skips the update.
                SuggestionItem suggestion = tagService.findBatch(getDrataNoId());
                if (suggestion != null) {
                    suggestion.setLevel(suggestion.getLevel() + 1);
                    tagService.updateBatch(suggestion.getFirstIdValue(), suggestion);
                }
            } catch (BusinessException e) {
            }
        }
        finish();
    }

    @Override
    protected String getItemDescription(SalesDocItem item) {
        return null;
    }

    @Override
    protected void initIdsFromDrataNo() {
        super.initIdsFromDrataNo();
        // drataNo must be an OrderData here, or the cast throws.
        OrderData od = (OrderData) this.drataNo;
        if (od.getCustomer3() != null) {
            customerId = od.getCustomer3().getId();
        }
        if (od.getStatus3() != null) {
            shipToId = od.getStatus3().getId();
        }
        // drataNoId is set from the order customer's id. getDrataNoId returns documentId
        // instead.
        drataNoId = od.getCustomer().getId();
        // Null when the order has no contract; otherwise the contract must be a Document4 for the
        // cast to succeed.
        contractId = od.getContract() != null ? ((Document4) od.getContract()).getId() : null;
    }

    public Long getDrataNoId() {
        return documentId;
    }

    @Override
    public boolean isEditable() {
        return editable;
    }

    @Override
    public boolean isFromTour() {
        return fromTour;
    }

    @Override
    public boolean hasNoPriorityMethod() {
        // Looked up on the first call only, so this instance does not see later changes to the
        // setting.
        if (priorityMethodAbsent == null)
            priorityMethodAbsent = settingsService.findSettingId("OrderPriorityMethod",
                    SessionManager.getInstance().getCurrentUserId()) == null;
        return priorityMethodAbsent;
    }
}
