/*
 * Activity for choosing several products for an invoice, with search words, predicates, paging and
 * a configurable sort. isServerSortEnabled picks the mode. When it is on, counts, pages and filter
 * lists come from saleService queries. When it is off, SalesItemSorter builds the lists locally,
 * and filteredCount keeps the size of the last one so that countItems can return it; in that mode
 * searchInvoiceItems must run before countItems. Within each mode, isFromTour and routeMode choose
 * the data source. Each server query gets a PolicyInterpretationFilterData from
 * buildInvoiceFilter, built from the current document's customer, sales area, sales type and
 * payment agreement.
 */
package com.sg.norsalor.ui.invoice;

import app.model2.Attribute;
import app.model2.CartItem;
import model.SalesDocItem;
import app.model2.SuggestionItem;

import dratano.items.HotSalesInvoicePricing;
import dratano.items.DrataNoSelectionConfig;

import app.util.SessionManager;
import app.util.UserRoles;

import app.model4.ForcedPlanTarget;
import app.model4.PlanBenefit;
import app.model4.PolicyInterpretationFilterData;

import app.product.expiry.SalesItemSorter;

import app.service.PolicyInterpretationService;
import app.service.ReportRepository;

import app.sales.ServiceLocator;

import app.state.ReadinessChecks;

import app.ui.vehicle.VehicleQuantityFormatter;

import android.content.Intent;
import android.view.MenuItem;

import androidx.annotation.Nullable;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import dagger.hilt.android.AndroidEntryPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

@AndroidEntryPoint(com.sg.norsalor.ui.dratano.MultipleDrataNoItemSelectionActivity.class)
public class MultipleInvoiceItemSelectionActivity extends Hilt_MultipleInvoiceItemSelectionActivity {
    /**
     * Filled by field injection through PolicyInterpretationBizInjector; loadItemsPage uses it
     * only when the policies-as-text setting is on.
     */
    @Inject
    PolicyInterpretationService policyInterpretationBiz;

    /**
     * Created lazily by getSelectionService; call that getter, because the field stays null until
     * then.
     */
    private SalesItemSorter selectionService;

    /**
     * Boxed so that null means the value has not been read yet; isServerSortEnabled fills it once
     * and then reuses it.
     */
    private Boolean serverSortEnabled;

    /**
     * Null until hasNoPriorityMethod reads the setting; after that it holds whether
     * InvoicePriorityMethod is unset.
     */
    private Boolean priorityUnset = null;

    /**
     * Size of the last list built locally. It matches the current search only after
     * searchInvoiceItems has run for it, and the route-mode path never updates it.
     */
    private int filteredCount = 0;

    public MultipleInvoiceItemSelectionActivity() {
        itemTypeConfig = new DrataNoSelectionConfig();
        duplicateItemChecker = new HotSalesInvoicePricing();
        // saleService is a ReportRepository here; the route-mode branches cast it back to that
        // type.
        saleService = ServiceLocator.getReportRepository();
    }

    private boolean isServerSortEnabled() {
        if (serverSortEnabled == null) {
            serverSortEnabled = VehicleQuantityFormatter.isVehicleCheckWarningOnly();
        }

        return serverSortEnabled;
    }

    @Override
    protected int countItems(String filter, List<Attribute> predicates)
            throws BusinessException {
        String[] searchWords = new String[0];
        if (filter != null) {
            // A null filter gives zero words. Splitting on whitespace keeps a leading empty token:
            // " milk tea" gives ["", "milk", "tea"], and "" gives [""] of length 1. That is why
            // later checks test searchWords[0].isEmpty().
            searchWords = filter.split("\\s+");
        }

        if (isServerSortEnabled()) {
            // From a tour, the count covers the tour's records. In route mode it is 0. Otherwise
            // it counts the client list under the invoice filter.
            return isFromTour()
                    ? saleService.countClientRecords(
                            searchWords, predicates, getDrataNoId(), true, null, null)
                    : routeMode
                            ? 0
                            : saleService.countClientList(
                            searchWords, predicates, true,
                            null, null, null, buildInvoiceFilter(null, null), null);
        } else {
            // Local mode returns the size stored by the last searchInvoiceItems call.
            return filteredCount;
        }
    }

    @Override
    protected void onItemsSelected(ArrayList<SalesDocItem> items) {
        Intent data = new Intent();
        // ORDER_ITEMS is added only when something was chosen, but RESULT_OK is set either way, so
        // the caller must handle a missing extra.
        if (!items.isEmpty()) {
            data.putExtra("ORDER_ITEMS", toOrderItems(items));
        }

        setResult(RESULT_OK, data);

        // From a tour, the batch for this document has its level raised by one. Lookup and update
        // failures are swallowed, so finish still runs.
        if (isFromTour()) {
            try {
                SuggestionItem suggestion =
                        tagService.findBatch(getDrataNoId());
                if (suggestion != null) {
                    suggestion.setLevel(suggestion.getLevel() + 1);
                    tagService.updateBatch(suggestion.getFirstIdValue(),
                            suggestion);
                }
            } catch (BusinessException ignore) {
            }
        }
        finish();
    }

    @Override
    protected List<CartItem> loadItemsPage(String filter, List<Attribute> predicates)
            throws BusinessException {
        List<CartItem> cartItems = searchInvoiceItems(filter, predicates);
        // Only when this setting is true does each item get two policy queries. The number of
        // SettlementRespite interpretations is stored through setPosition, and whether any
        // FreeProduct or Discount interpretation exists is stored through setInStock. That means
        // two extra queries per item on the page.
        if(this.settingsService.getSettingOrDefault("SelectedSalesPoliciesShouldBeSentToMobileAsText", false)){
            for (CartItem item : cartItems) {
                int settlementRespiteCount = policyInterpretationBiz.countPolicyInterpretations(
                        buildInvoiceFilter(item.getId(),
                                Collections.singletonList(PlanBenefit.SettlementRespite)));
                item.setInStock(policyInterpretationBiz.hasPolicyInterpretations(
                        buildInvoiceFilter(item.getId(),
                                Arrays.asList(PlanBenefit.FreeProduct, PlanBenefit.Discount))));
                item.setPosition(settlementRespiteCount);
            }
        }
        return cartItems;
    }

    @Override
    protected List<Attribute> filterItems(String filter, List<Attribute> predicates)
            throws BusinessException {
        String[] searchWords = new String[0];
        if (filter != null) {
            searchWords = filter.split("\\s+");
        }

        if (isServerSortEnabled()) {
            // In server mode, more than one word uses the queries that take a word array. Zero or
            // one word passes the raw filter string instead. From a tour the query is scoped by
            // documentId; otherwise it runs on the client list.
            return searchWords.length > 1 ?
                    isFromTour() ? saleService.pageClientRecords(searchWords,
                            predicates, documentId, true, null, null, buildInvoiceFilter(null, null), null) :
                            saleService.filterClientList(searchWords, predicates, true, null, null, buildInvoiceFilter(null, null), null)
                    : isFromTour() ? saleService.filterClientRecordsByRoute(filter,
                    predicates, documentId, true, null, null, buildInvoiceFilter(null, null), null)
                    : saleService.filterClientRecords(filter, predicates, true, null, null, buildInvoiceFilter(null, null), null);
        } else {
            // Local mode loads the prioritized items and then derives related records. A filter of
            // "" counts as one word here and goes to findRelatedRecords, whereas
            // searchInvoiceItems treats it as no search.
            List<CartItem> items = getSelectionService().loadPrioritizedItems(
                    saleService, toDrataNoItems(getDrataNoItems()), getPolicyCache(), predicates,
                    true, true, false, null, false, getSortOption(), isSortAscending());
            return searchWords.length >= 1 ?
                    getSelectionService().findRelatedRecords(searchWords, items) :
                    getSelectionService().relatedRecordsOf(items);

        }
    }

    private List<CartItem> searchInvoiceItems(String filter, List<Attribute> predicates)
            throws BusinessException {
        String[] searchWords = new String[0];
        if (filter != null) {
            searchWords = filter.split("\\s+");
        }

        if (isServerSortEnabled()) {
            // Server mode checks the sources in this order. From a tour, only page 1 queries,
            // returning up to 1000 records, and later pages return an empty list. In route mode
            // the query returns up to 1000 records for the document's customer. Next comes sort
            // option 1, which uses system priority only when InvoicePriorityMethod is 5. Any other
            // sort uses cash priority when it is 5. Paged queries take 50 items from offset (page
            // - 1) * 50, so page 3 starts at 100.
            return isFromTour()
                    ? page == 1
                        ? saleService.searchClientRecords(
                            searchWords,
                            predicates, getDrataNoId(),
                            0, "1000", true,
                            true, null, null,
                            buildInvoiceFilter(null, null), null)
                        :new ArrayList<>()
                    : routeMode
                    ? ((ReportRepository) saleService).searchReport(
                            searchWords,
                    predicates, drataNo.getCustomer().getId(), 0,
                    "1000",
                    true, true, null, null, buildInvoiceFilter(null, null), null)
                    : getSortOption() == 1 ?
                    getInvoicePriorityMethod() != 5 ?
                    saleService.searchSaleReturns(
                            searchWords,
                            predicates, (page - 1) * 50,
                            "50", true,
                            true, null,
                            null, getSortOption(), isSortAscending(), null,buildInvoiceFilter(null, null), null):

                    getItemsForSystemPriority(
                            searchWords,
                            predicates
                        )
                    : getSortOption() != 5
                        ?saleService.searchSaleReturns(
                            searchWords,
                            predicates, (page - 1) * 50,
                            "50", true,
                            true, null,
                            null, getSortOption(), isSortAscending(), null, buildInvoiceFilter(null, null), null)
                        : getItemsForCashPriority(
                            searchWords,
                            filter,
                            predicates
                        );
        } else {
            // Local mode from a tour loads the tour group's items. It filters only when there is a
            // non-empty search word and then sorts with option 2, ascending.
            if (isFromTour()) {
                List<CartItem> items = getSelectionService().loadByGroup(
                        getDrataNoId(), saleService, toDrataNoItems(getDrataNoItems()), getPolicyCache(), predicates,
                        true, true, false, null, false);
                 items = searchWords.length > 1 ?
                                getSelectionService().filterAndSortItems(
                                        searchWords, items, 2,
                                        true, true, false) :
                                (searchWords.length == 1) && (!searchWords[0].isEmpty()) ?
                                getSelectionService().filterAndSortItems(
                                        searchWords, items, 2,
                                        true, true, false) :
                                items;

                // filteredCount is updated only on these local paths; countItems reads it.
                if (items != null) {
                    filteredCount = items.size();
                }
                return items;
            } else if (routeMode) {
                // Route mode uses the server report even in local mode and leaves filteredCount
                // unchanged.
                return ((ReportRepository) saleService).searchReport(
                                searchWords,
                        predicates, drataNo.getCustomer().getId(), 0,
                        "1000", true,
                        true, null, null, buildInvoiceFilter(null, null), null);
            } else {
                List<CartItem> items = getSelectionService().loadPrioritizedItems(
                        saleService, toDrataNoItems(getDrataNoItems()), getPolicyCache(), predicates, true, true,
                        false, null, false,
                        getSortOption(), isSortAscending());
                // Same filtering rule as the tour path, but with the user's sort option and
                // direction.
                items = searchWords.length > 1 ? getSelectionService()
                        .filterAndSortItems(searchWords,
                                items, getSortOption(), isSortAscending(), true, false) :
                        (searchWords.length == 1) && (!searchWords[0].isEmpty()) ?
                        getSelectionService()
                                .filterAndSortItems(searchWords,
                                        items, getSortOption(), isSortAscending(), true, false) :
                                items;

                if (items != null) {
                    filteredCount = items.size();
                }
                return items;
            }
        }
    }

    private int getInvoicePriorityMethod() {
        Long priorityMethod = ServiceLocator.getSettingsBiz().findSettingId("InvoicePriorityMethod",
                SessionManager.getInstance().getCurrentUserId());
        // Falls back to 2 when the setting is absent, so the system-priority path, which needs 5,
        // runs only with an explicit setting.
        return priorityMethod != null ? priorityMethod.intValue() : 2;
    }

    /**
     * Combines locally ranked priority items with a server page. Errors in either step are printed
     * and leave that step's result null, so this can return null.
     */
    private List<CartItem> getItemsForSystemPriority(String[] searchWords, List<Attribute> predicates) {
        List<CartItem> priorityItems = null;
        try {
            priorityItems = getSelectionService().sortByValue(
                    saleService, toDrataNoItems(getDrataNoItems()), getPolicyCache(), predicates,
                    true, true, false, null, getSortOption(), isSortAscending());
            // Filters with sort option 1, descending, only when there is a real search word.
            if (searchWords.length > 1 || searchWords.length == 1 && !searchWords[0].isEmpty()) {
                priorityItems = getSelectionService().filterAndSortItems(
                        searchWords, priorityItems, 1, false, true, false);
            }
        } catch (BusinessException e) {
            e.printStackTrace();
        }
        List<CartItem> pagedItems;
        try {
            // The local priority items are passed to the server query along with the page request.
            pagedItems = saleService.searchSaleReturns(
                    searchWords, predicates, (page - 1) * 50, "50", true, true,
                    null, null, getSortOption(), isSortAscending(), priorityItems, null, null);
        } catch (BusinessException e) {
            e.printStackTrace();
            pagedItems = null;
        }
        // merge the local priority items with the server page when the page does not come before them
        if (priorityItems != null && !priorityItems.isEmpty()
                && (pagedItems == null || pagedItems.isEmpty()
                || pagedItems.get(pagedItems.size() - 1).getPriority() <= priorityItems.get(0).getPriority())) {
            // Merging happens when the last paged item's priority is not above the first priority
            // item's. For example, a page ending at priority 3 against a first priority item at 5
            // merges, and the combined list is re-sorted with the priority comparator. An empty or
            // failed page also merges. Otherwise only the server page is returned.
            if (pagedItems != null) {
                priorityItems.addAll(pagedItems);
            }
            Collections.sort(priorityItems,
                    VehicleQuantityFormatter.createComparator(1, false, true, false, selectionService));
            return priorityItems;
        }
        return pagedItems;
    }

    /**
     * The priority items are recomputed on every call and placed before the server page on the
     * first page only. Unlike the system-priority path, failures propagate to the caller.
     */
    private List<CartItem> getItemsForCashPriority(String[] searchWords, String filter, List<Attribute> predicates)
            throws BusinessException {
        List<CartItem> priorityItems = getSelectionService().sortByValue(
                saleService, toDrataNoItems(getDrataNoItems()), getPolicyCache(), predicates,
                true, true, false, null, getSortOption(), isSortAscending());
        // This path tests filter.isEmpty() for the single-word case. filter is non-null whenever
        // there is a word, since a null filter yields none.
        List<CartItem> items = searchWords.length > 1 || searchWords.length == 1 && !filter.isEmpty()
                ? getSelectionService().filterAndSortItems(
                        searchWords, priorityItems, getSortOption(), isSortAscending(), true, false)
                : priorityItems;
        List<CartItem> pagedItems = saleService.searchSaleReturns(
                searchWords, predicates, (page - 1) * 50, "50", true, true,
                null, null, getSortOption(), isSortAscending(), items, buildInvoiceFilter(null, null), null);
        // After page 1 the priority list is dropped and only the server page is returned. On page
        // 1, 4 priority items plus 50 paged items give 54 rows.
        if (page > 1) {
            items = new ArrayList<>();
        }
        if (pagedItems != null) {
            items.addAll(pagedItems);
        }
        return items;
    }

    @Override
    public int getTitleRes() {
        return R.string.product_search_title;
    }

    @Override
    public void saveSortOrder(int sortBy, boolean isAsc) {
        // Save failures are ignored, so the chosen sort may not persist; initSortOptions reads
        // these same two keys back.
        try {
            this.settingsService.setSettingPair("SelectedInvoiceSort",
                    (long) sortBy, SessionManager.getInstance().getCurrentUserId());
            this.settingsService.setSettingWithFlag("SelectedInvoiceSortIsAsc",
                    isAsc, SessionManager.getInstance().getCurrentUserId());
        } catch (BusinessException ignored) {
        }
    }

    @Override
    public void setSelectionEnabled(boolean selectAll) {
        this.selectionEnabled = selectAll;
    }

    @Override
    public boolean isSelectionEnabled() {
        return selectionEnabled;
    }
    /**
     * When InvoicePriorityMethod is set, sort is forced to 1 and any saved choice is ignored.
     * Otherwise the saved sort is restored, defaulting to 1, and the direction is restored only
     * when a sort was saved. optionLabels and optionValues are parallel lists and must always be added
     * in pairs.
     */
    @Override
    public void initSortOptions() {
        int sortOption;
        if (this.settingsService.findSettingId("InvoicePriorityMethod", SessionManager.getInstance().getCurrentUserId()) != null) {
            sortOption = 1;
        }

        else {
            Long selectedInvoiceSort = this.settingsService.findSettingId("SelectedInvoiceSort",
                    SessionManager.getInstance().getCurrentUserId());
            if (selectedInvoiceSort == null) {
                selectedInvoiceSort = 1L;
            } else {
                try {
                    this.sortAscending = this.settingsService.checkSettingValue("SelectedInvoiceSortIsAsc",
                            SessionManager.getInstance().getCurrentUserId());
                } catch (BusinessException ignored) {
                }
                this.sortSaved = true;
            }
            sortOption = selectedInvoiceSort.intValue();
        }
        // Sorts 1, 2, 3 and 7 are always offered; 5, 6 and 8 depend on role, permission and
        // setting checks.
        this.optionLabels.add(R.string.product_sort_label_alphabetical);
        this.optionValues.add(1);

        this.optionLabels.add(R.string.item_stock);
        this.optionValues.add(2);


        this.optionLabels.add(R.string.product_code_qualifier);
        this.optionValues.add(3);



        // Sort 5 is offered only to hot sellers, distribution agents, and visitors allowed to view
        // the inventory remaining.
        if (UserRoles.isHotSeller() || UserRoles.isDistributionAgent() ||
                (UserRoles.isVisitor() && ReadinessChecks.canViewInventoryRemaining())) {
            this.optionLabels.add(R.string.product_sort_label_by_priority);
            this.optionValues.add(5);
        }
        if (ReadinessChecks.canViewSellPrice())
        {
            this.optionLabels.add(R.string.item_selected);
            this.optionValues.add(6);
        }

        this.optionLabels.add(R.string.profit_margin_label);
        this.optionValues.add(7);
        boolean showProfit;
        // A failed lookup is treated as the profit margin setting being false, which hides sort 8.
        try {
            Boolean showProfitMargin = ServiceLocator.getSettingsBiz().checkSettingValue("showProfitMargin",
                    SessionManager.getInstance().getCurrentUserId());
            showProfit = showProfitMargin;
        } catch (BusinessException ignored) {
            showProfit = false;
        }
        // Sort 8 needs the profit margin setting plus both the consumer-price and sell-price permissions.
        if (showProfit && ReadinessChecks.canViewConsumerPrice()
                && ReadinessChecks.canViewSellPrice())
        {
            this.optionLabels.add(R.string.itemExpiryDate);
            this.optionValues.add(8);
        }
        // If the restored sort is not offered to this user, indexOf returns -1 and the index falls
        // back to 0, the alphabetical option. For example, a saved 8 without the needed
        // permissions selects index 0.
        sortIndex = Math.max(0, optionValues.indexOf(sortOption));
    }

    public SalesItemSorter getSelectionService() {
        if (this.selectionService == null) {
            this.selectionService = new SalesItemSorter();
        }
        return this.selectionService;
    }

    @Override
    protected void hideSortMenuItem() {
        MenuItem item = menu.findItem(R.id.invoice_item_selection_menu_sort);
        if (item != null) {
            item.setVisible(false);
        }
    }

    @Override
    public boolean isFromTour() {
        return fromTour;
    }

    /**
     * Any document part may be null, and then a null id is passed for it. The target list always
     * holds both Invoice and OrderAndInvoice. productId and planBenefits are null for page queries
     * and are set only for the per-item policy queries in loadItemsPage.
     */
    private PolicyInterpretationFilterData buildInvoiceFilter(@Nullable Long productId,
                                                              @Nullable List<PlanBenefit> planBenefits) {
        Long customerId = drataNo.getCustomer() != null ? drataNo.getCustomer().getId() : null;
        Long priceListId = drataNo.getSalesArea() != null ? drataNo.getSalesArea().getId() : null;
        Long paymentTypeId = drataNo.getSalesType() != null ? drataNo.getSalesType().getId() : null;
        Long paymentDeferralId = drataNo.getPaymentAgreement() != null ? drataNo.getPaymentAgreement().getId() : null;
        return new PolicyInterpretationFilterData(productId, customerId, priceListId,
                paymentTypeId, paymentDeferralId,
                Arrays.asList(ForcedPlanTarget.Invoice, ForcedPlanTarget.OrderAndInvoice),
                planBenefits);
    }

    /**
     * Returns documentId; filterItems reads that field directly instead of calling this.
     */
    public Long getDrataNoId() {
        return documentId;
    }

    @Override
    public boolean hasNoPriorityMethod() {
        // Reads InvoicePriorityMethod once per activity and caches the answer. initSortOptions and
        // getInvoicePriorityMethod read the setting again without this cache.
        if (priorityUnset == null) {
            priorityUnset = this.settingsService.findSettingId("InvoicePriorityMethod",
                    SessionManager.getInstance().getCurrentUserId()) == null;
        }
        return priorityUnset;
    }

}
