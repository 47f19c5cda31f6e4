/*
 * Drives a paged screen where the user picks several products for an order, sets quantities, units
 * and inventory plans, and gets checks before the items are confirmed. Filter text and the request
 * fields in selectionStateFlow are merged into a ProductsRequestData; each new request reloads
 * categories and rebuilds a Pager. Pager output is then joined with the controller's selection
 * params and the user's favourites to make the UI models. User actions write params back through
 * updateParams into the controller, and the live paging source is invalidated when the visible set
 * can change. initialize fills in catalog type, customer and filters, and its update of
 * selectionStateFlow is the first request built from the order.
 */
package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection

import androidx.annotation.ColorRes
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.map
import androidx.paging.compose.LazyPagingItems
import app.order.cache.OrderPolicyCache
import app.format.UiText
import app.db.dao.FavoriteProductDao
import app.entity.FavoriteProductEntity
import app.product.expiry.ItemSelectionViewMode
import app.product.expiry.ProductExpiryHelper
import app.ui.helpers.AppUtils
import app.ui.helpers.PelriVoSettings
import app.model2.Attribute
import app.model2.OrderData
import app.model2.OrderInventoryAndForcedPlanData
import app.model2.OrderItemData
import app.model2.Product2
import app.model2.ProductUnit
import app.model2.ReturnInvoiceItemData
import app.model2.PelriVoRequestItemData
import app.model2.DrataNoItem
import app.model2.SelectedProductData2
import products.filter.ProductsController
import products.filter.ProductsPagingSource
import products.filter.ProductsRequestData
import app.sales.result.Resource2
import app.model4.MultipleProductSelectionData
import app.model4.PolicyInterpretationFilterData
import app.model4.ProductExpirationCriticalIntervalData
import app.model4.ProductSelectionParams
import app.model4.ForcedPlanTarget
import app.model4.resetSelection
import app.service.SalesPlanningService
import app.service.SettingsService
import app.service.StockService
import app.util.UserSession
import app.state.ReadinessChecks
import app.pricing.DisplayMode
import app.pricing.SortOrder
import app.pricing.SortType
import app.inventory.InvoiceContext
import app.ui.vehicle.CheckResult
import com.sg.norsalor.R
import com.sg.norsalor.cl.http.rest.RestServiceController
import com.sg.norsalor.refactor.presentation.filter_sort.FilterAndSortState
import com.sg.norsalor.refactor.presentation.filter_sort.toFilterState
import app.sales.ui.DuplicateItemChecker
import app.util.SessionManager
import dagger.hilt.android.lifecycle.HiltViewModel
import java.math.BigDecimal
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.app.Activity
import android.content.Intent
import kotlin.time.Duration.Companion.milliseconds

/**
 * The controller is the shared store of ProductSelectionParams: the paging mapping reads it
 * through getSelectedProductsFlow, and every selection action writes to it through selectProduct.
 */
@HiltViewModel
class MultipleItemSelectionViewModel @Inject constructor(
    private val controller: ProductsController,
    private val registryBiz: SettingsService,
    private val basicBiz: StockService,
    private val pharmacyProductBiz: SalesPlanningService,
    internal val favoriteProductDao: FavoriteProductDao,
) : ViewModel() {
    /**
     * Assigned in the onStart of pagingFlow before any request reaches buildUiModel; reading it
     * before pagingFlow is collected throws UninitializedPropertyAccessException.
     */
    private lateinit var criticalIntervals: List<ProductExpirationCriticalIntervalData>

    /**
     * Latest source made by the Pager factory in buildPagingFlow; null until the first page load,
     * so invalidatePagingSource does nothing before then.
     */
    private var pagingSource: ProductsPagingSource? = null

    /**
     * Owns the cachedIn cache of the current Pager and is replaced for each new request.
     */
    private var pagerScope: CoroutineScope? = null

    /**
     * Set to true inside the coroutine launched by initialize, after sort options and view mode
     * have been loaded.
     */
    private var hasLoaded: Boolean = false

    /**
     * Screen state; changed only through update so concurrent writers do not lose fields, and
     * exposed read-only through getUiState.
     */
    private val uiStateFlow: MutableStateFlow<MultipleOrderItemSelectionUiState> =
        MutableStateFlow(MultipleOrderItemSelectionUiState())
    private val uiState: StateFlow<MultipleOrderItemSelectionUiState> = uiStateFlow.asStateFlow()

    /**
     * Request fields other than filter text; holds ProductsRequestData.getDefault() until
     * initialize fills catalog type, plant, customer and filter config.
     */
    private val selectionStateFlow: MutableStateFlow<ProductsRequestData> =
        MutableStateFlow(ProductsRequestData.getDefault())

    /**
     * Compose state, so the snapshotFlow in selectionFlow sees every change made through
     * setFilterText.
     */
    private val filterText = mutableStateOf("")

    /**
     * Text changes emit only after 500 ms with no further change, so typing "ab" quickly gives one
     * request. selectionStateFlow changes pass at once with the latest debounced text. Nothing is
     * emitted until the initial text has also passed the debounce.
     */
    private val selectionFlow: Flow<ProductsRequestData> = combine(
        snapshotFlow { getFilterText() }.debounce(500.milliseconds),
        selectionStateFlow
    ) { text, filterIds ->
        filterIds.copy(filterText = text)
    }
        .onEach { productsRequest ->
            val allItems = controller.loadProducts(productsRequest)

            uiStateFlow.update { state ->
                state.copy(productRequestData = productsRequest,
                    showFilterBadge = productsRequest.filterConfig != FilterAndSortState.default.toFilterState(),
                    allCategories = allItems)
            }
        }

    /**
     * Re-runs when the request, the selected params or the favourites change. A change of params
     * or favourites remaps the current PagingData without building a new Pager.
     */
    private val pagingFlow: Flow<PagingData<MultipleProductItemSelectionUiModel>> =
        combine(selectionFlow.onStart {
            // onStart runs before selectionFlow is collected, so the intervals are ready before
            // the first buildUiModel call.
            criticalIntervals = pharmacyProductBiz.loadIntervals()
        }.transformLatest { params ->
            emitAll(buildPagingFlow(params))
        }, controller.getSelectedProductsFlow(), favoriteProductDao.observeFavoriteProducts(UserSession.getInstance().currentUserId)) {
            // The confirm button is enabled when at least one param held by the controller is
            // selected; a null list counts as empty.
            flowSelection, providerSelections, favoriteProduct ->
            uiStateFlow.update { state ->
                state.copy(confirmIsEnabled = providerSelections.orEmpty().any { it.isSelected })
            }
            // Each page element is a list of products; mapToSelectionItems throws if any of them
            // has no matching params.
            flowSelection.map { products ->
                mapToSelectionItems(providerSelections.orEmpty(), products)
            }.map { items ->
                // The first entry of a page item is the product itself, the rest are its related products
                val relatedProducts = items.drop(1).map { buildUiModel(it, favoriteProduct, emptyList()) }
                // items.first() throws NoSuchElementException when a page element is an empty
                // list.
                buildUiModel(items.first(), favoriteProduct, relatedProducts)
            }
        }

    /**
     * Read only when the Pager factory creates a source, so a new value takes effect at the next
     * invalidation or request.
     */
    private val pageIndex: MutableState<Int> = mutableStateOf(0)

    /**
     * Builds an OrderItemData from one selection. Quantity is set only for the Recommended
     * catalog, while amount is set from quantity in every case. The inventory detail is attached
     * only when it has an id.
     */
    private fun toDrataNoItem(selectionParams: ProductSelectionParams): DrataNoItem {
        val orderItem = OrderItemData()
        orderItem.setProductId(selectionParams.productId)
        val inventory = selectionParams.selectedProductInventoryAndForcedPlanItem?.productInventoryData
        orderItem.setDetail(if (inventory?.id != null) inventory else null)
        if (selectionStateFlow.value.catalogType == DisplayMode.Recommended) {
            orderItem.setQuantity(selectionParams.quantity?.toLong())
        }
        orderItem.setTrackingFactorCollection(selectionParams.selectedTrackingFactor)
        orderItem.setProductUnit(selectionParams.selectedProductUnit)
        orderItem.setAmount(selectionParams.quantity?.toDouble())
        orderItem.setPrice(selectionParams.fee?.toPlainString())
        orderItem.setItemType(basicBiz.findAddress("ITEM_TYPE", "1"))
        orderItem.setTrackingFactorCollection(selectionParams.selectedTrackingFactor)
        return orderItem
    }

    /**
     * Builds one card model: earliest expiry text and colour, whether more than one expiry date
     * exists, the status colour, spinner data and the favourite flag.
     */
    internal suspend fun buildUiModel(
        multipleProductSelectionData: MultipleProductSelectionData,
        favoriteProducts: List<FavoriteProductEntity>,
        relatedProducts: List<MultipleProductItemSelectionUiModel>
    ): MultipleProductItemSelectionUiModel {
        val expirationDates = multipleProductSelectionData.selectedProductData.expDateTFDataList
        // Picks the expiry with the smallest time; with no expiry data the text and colour are
        // null.
        val earliestExpiration = expirationDates.minByOrNull { it.value.time }
        val earliestExpirationText = earliestExpiration?.valueTitle
        // Entries with equal dates count once: dates [d1, d1] give false and [d1, d2] give true.
        val hasMultipleExpirationDates = expirationDates.distinctBy { it.value }.size > 1
        val expiryColor = earliestExpiration?.let {
            ProductExpiryHelper.resolveExpiryColors(it.value, criticalIntervals)
        }
        val color = getItemColor(multipleProductSelectionData.productSelectionParams)
        val productGroup = loadSpinnerData(multipleProductSelectionData.productSelectionParams)
        // Matches on product id; a product with a null id is never a favourite.
        val isFavorite = favoriteProducts.any { favorite ->
            val productId = multipleProductSelectionData.selectedProductData.productData.id
            productId != null && favorite.productId == productId
        }
        return MultipleProductItemSelectionUiModel(
            multipleProductSelectionData,
            earliestExpirationText,
            expiryColor,
            hasMultipleExpirationDates,
            color,
            productGroup,
            isFavorite,
            relatedProducts
        )
    }

    /**
     * Returns the initial sort pair. A configured OrderPriorityMethod forces
     * (SORT_BY_ORDER_DEFAULT, Ascending). With no saved sort the result is the same default. A
     * saved SORT_BY_NAME with SelectedOrderSortIsAsc unset gives (SORT_BY_NAME, Descending).
     */
    private fun loadSortPreference(): Pair<SortType, SortOrder> {
        var sortOrder = SortOrder.Ascending
        val prioritySortType = registryBiz.findSettingId("OrderPriorityMethod", UserSession.getInstance().currentUserId)
            ?.let { SortType.getSortTypeFromOldConstants(it) }
        val selectedSortType: SortType
        if (prioritySortType != null) {
            // A configured priority method always uses the default order
            selectedSortType = SortType.SORT_BY_ORDER_DEFAULT
        } else {
            val savedSortType = registryBiz.findSettingId("SelectedOrderSort", UserSession.getInstance().currentUserId)
                ?.let { SortType.getSortTypeFromOldConstants(it) }
            if (savedSortType == null) {
                selectedSortType = SortType.SORT_BY_ORDER_DEFAULT
            } else {
                selectedSortType = savedSortType
                if (!registryBiz.checkSettingValue("SelectedOrderSortIsAsc", UserSession.getInstance().currentUserId)) {
                    sortOrder = SortOrder.Descending
                }
            }
        }
        return Pair(selectedSortType, sortOrder)
    }

    /**
     * Any exception while reading or mapping the stored code gives LIST_MODE.
     */
    private suspend fun loadViewMode(): ItemSelectionViewMode {
        return withContext(Dispatchers.IO) {
            kotlin.runCatching {
                ItemSelectionViewMode.getMultipleDrataNoItemSelectionViewModeEnumByCode(
                    registryBiz.findSettingText("MULTIPLE_SALES_DOC_ITEM_SELECTION_VIEW_MODE",
                        UserSession.getInstance().currentUserId))
            }.getOrDefault(ItemSelectionViewMode.LIST_MODE)
        }
    }

    /**
     * Checks run in order, so an item that is both selected and in error gets the error colour,
     * and a selected recommended item gets the selected colour.
     */
    @ColorRes
    private fun getItemColor(productSelectionParams: ProductSelectionParams): Int {
        return when {
            productSelectionParams.hasError -> 2131099843
            productSelectionParams.isSelected -> 2131100112
            productSelectionParams.isRecommended -> 2131099695
            else -> 2131100162
        }
    }

    /**
     * Returns null when the params have no strategy. When the strategy's inventory status allows
     * it, the strategy is refreshed before its title and items are read. With no matching selected
     * item, the first spinner item is shown, or null when the list is empty.
     */
    private suspend fun loadSpinnerData(item: ProductSelectionParams): ProductTFUiModel? {
        val selectedTF = item.strategy ?: return null
        if (selectedTF.inventoryStatus == InvoiceContext.InventoryStatus.CAN_SHOW_INVENTORY_BEFORE_CALCULATE) {
            selectedTF.refresh()
        }
        val name = selectedTF.title
        val items = selectedTF.items

        val defaultSelectedItem = loadSpinnerItem(item)
        val bestSelectedItem = defaultSelectedItem ?: selectedTF.items.firstOrNull()

        return ProductTFUiModel(name, items, bestSelectedItem)
    }

    internal fun buildPagingFlow(requestData: ProductsRequestData): Flow<PagingData<List<SelectedProductData2>>> {
        // Each invalidation makes the Pager call this factory again. The newest source is stored
        // so invalidatePagingSource always targets the live one, and the current pageIndex is read
        // at that moment. The cache of the previous request is released when a new one starts.
        pagerScope?.cancel()
        // The SupervisorJob is a child of the viewModelScope Job: cancelling this scope for a new
        // request leaves viewModelScope running, and clearing the ViewModel cancels it.
        val scope = CoroutineScope(viewModelScope.coroutineContext + SupervisorJob(viewModelScope.coroutineContext[Job]))
        pagerScope = scope
        // Loads 15 items per page without placeholders, so the list grows only by loaded items.
        return Pager(PagingConfig(pageSize = 15, enablePlaceholders = false)) {
            ProductsPagingSource(
                controller, requestData, pageIndex.value
            ).also {
                pagingSource = it
            }
        }.flow.cachedIn(scope)
    }

    /**
     * Only called after loadSpinnerData has checked that strategy is non-null, which the !! relies
     * on. Returns null when neither inventory item nor tracking factor is chosen, when the
     * strategy has no selected item, or when no spinner item has the same inventory id.
     */
    private suspend fun loadSpinnerItem(productSelectionParams: ProductSelectionParams): OrderInventoryAndForcedPlanData? {
        val selectedTF = productSelectionParams.strategy!!
        if (productSelectionParams.selectedProductInventoryAndForcedPlanItem == null &&
            productSelectionParams.selectedTrackingFactor == null) {
            return null
        }
        if (selectedTF.selectedItem != null) {
            val spinnerList = selectedTF.items
            if (spinnerList != null && spinnerList.isNotEmpty()) {
                return withContext(Dispatchers.IO) {
                    spinnerList.firstOrNull { spinnerItem ->
                        spinnerItem.productInventoryData.id ==
                            productSelectionParams.selectedProductInventoryAndForcedPlanItem?.productInventoryData?.id
                    }
                }
            }
        }
        return null
    }

    /**
     * Builds the sort menu in a fixed order: default, code and name always come first, then
     * optional stock and fee, then definition date, then optional profit margin, settlement
     * respite, expiry date and supplier name.
     */
    private suspend fun loadSortOptions(branchId: Long?, officeId: Long?): List<SortType> =
        withContext(Dispatchers.IO) {
            val orderSorts = mutableListOf(
                SortType.SORT_BY_ORDER_DEFAULT,
                SortType.SORT_BY_CODE,
                SortType.SORT_BY_NAME
            )

            if (isStockSortShown()) {
                orderSorts.add(SortType.SORT_BY_STOCK)
            }

            if (ReadinessChecks.canViewSellPrice()) {
                orderSorts += SortType.SORT_BY_FEE
            }

            orderSorts += SortType.SORT_BY_DEF_DATE

            if (isProfitMarginShown()) {
                orderSorts.add(SortType.SORT_BY_PROFIT_MARGIN)
            }

            if (registryBiz.getSettingOrDefault("SelectedSalesPoliciesShouldBeSentToMobileAsText", false)) {
                orderSorts.add(SortType.SORT_BY_SETTLEMENT_RESPITE)
            }

            // Expiry date sorting is offered only when the current sales office is covered for the
            // given plant and office ids.
            if (pharmacyProductBiz.isSalesOfficeCovered(SessionManager.getInstance().currentSalesOfficeId, branchId, officeId)) {
                orderSorts += SortType.SORT_BY_EXP_DATE
            }

            if (pharmacyProductBiz.loadSupplierData().isNotEmpty()) {
                orderSorts.add(SortType.SORT_BY_SUPPLIER_NAME)
            }

            orderSorts.toList()
        }

    /**
     * Needs the showProfitMargin setting (null counts as false) plus permission to view both
     * consumer and sell prices.
     */
    private suspend fun isStockSortShown(): Boolean = withContext(Dispatchers.IO) {
        (registryBiz.checkSettingValue("showProfitMargin", UserSession.getInstance().currentUserId) ?: false) &&
                ReadinessChecks.canViewConsumerPrice() && ReadinessChecks.canViewSellPrice()
    }

    /**
     * Invalidation makes the Pager call its factory again, which creates a fresh source and reads
     * pageIndex anew.
     */
    private fun invalidatePagingSource() {
        pagingSource?.invalidate()
    }

    /**
     * Runs in the background and returns at once; loadSortPreference reads these two settings back
     * on a later initialize.
     */
    private fun saveSortPreference(selectedSortType: SortType,
                                   sortOrder: SortOrder) {
        viewModelScope.launch(Dispatchers.IO) {
            registryBiz.setSettingPair("SelectedOrderSort",
                selectedSortType.value.toLong(),
                UserSession.getInstance().currentUserId)
            registryBiz.setSettingWithFlag("SelectedOrderSortIsAsc",
                sortOrder == SortOrder.Ascending,
                UserSession.getInstance().currentUserId)
        }
    }

    /**
     * Stores the mode code as text under the key that loadViewMode reads.
     */
    private fun saveViewMode(viewMode: ItemSelectionViewMode) {
        viewModelScope.launch(Dispatchers.IO) {
            registryBiz.setSettingWithOwner(
                "MULTIPLE_SALES_DOC_ITEM_SELECTION_VIEW_MODE",
                viewMode.code.toString(),
                UserSession.getInstance().currentUserId
            )
        }
    }

    private fun setFilterText(filterText: String) {
        this.filterText.value = filterText
    }

    /**
     * Pairs each paged product with the params whose uniqueId equals its paramsKey; a missing
     * match throws IllegalStateException, which fails the paging stream.
     */
    internal fun mapToSelectionItems(
        selectionParams: List<ProductSelectionParams>, fromPagingProducts: List<SelectedProductData2>
    ): List<MultipleProductSelectionData> {
        return fromPagingProducts.map { product ->
            val params = selectionParams.find { item ->
                item.uniqueId == product.paramsKey
            } ?: throw IllegalStateException("Selection params not found! ${product.paramsKey}")
            MultipleProductSelectionData(product, params)
        }
    }

    private suspend fun isProfitMarginShown(): Boolean = withContext(Dispatchers.IO) {
        (registryBiz.checkSettingValue("showProfitMargin", UserSession.getInstance().currentUserId) ?: false) &&
                ReadinessChecks.canViewConsumerPrice() && ReadinessChecks.canViewSellPrice()
    }

    /**
     * Removes the tag with the same id; a null tag list stays null.
     */
    fun removeTag(tagData: Attribute) {
        selectionStateFlow.update { it.copy(
            tags = it.tags?.filter { tag ->
                tag.id != tagData.id
            }
        ) }
    }

    fun updateFilterText(filterText: String) {
        this.setFilterText(filterText)
    }

    fun setOnlySelected(onlySelected: Boolean) {
        selectionStateFlow.update { it.copy(onlySelectedItem = onlySelected) }
    }

    /**
     * Keeps one tag per category: tags [A(cat1), B(cat2)] plus C(cat1) become [B, C].
     */
    fun addTag(tagData: Attribute) {
        selectionStateFlow.update { it.copy(
            tags = (it.tags ?: emptyList()).filter { tag ->
                tag.category.id != tagData.category.id
            } + tagData
        ) }
    }

    /**
     * Returns the unit of the first price of the first loaded item that has one, or an empty
     * string when none does.
     */
    fun getFirstPriceText(paging: LazyPagingItems<MultipleProductItemSelectionUiModel>): String {
        return paging.itemSnapshotList.items
            .mapNotNull { multipleProductItemSelectionUiModel ->
                multipleProductItemSelectionUiModel.inventoryPlan.productData.prices
                    .firstOrNull()?.unit
            }
            .firstOrNull() ?: run { "" }
    }

    fun getPageIndex(): MutableState<Int> = pageIndex

    /**
     * Checks the new items for duplicates against the controller's current products, taking the
     * removed items into account.
     */
    fun checkItems(
        toBeAddedDrataNoItems: List<DrataNoItem>,
        removedDrataNoItems: OrderPolicyCache?
    ): CheckResult {
        return DuplicateItemChecker().checkItems(
            toBeAddedDrataNoItems,
            controller.getProducts(),
            removedDrataNoItems
        )
    }

    /**
     * Converts every selection held by the controller into an order item with toDrataNoItem.
     */
    fun getDrataNoItems(): List<DrataNoItem> {
        return controller.getSelectedProducts().map { toDrataNoItem(it) }
    }

    fun getPagingFlow(): Flow<PagingData<MultipleProductItemSelectionUiModel>> =
        pagingFlow

    fun getFilterText(): String {
        return filterText.value
    }

    fun getUiState(): StateFlow<MultipleOrderItemSelectionUiState> = uiState

    /**
     * Updates only the first matching card. In the ProductsList catalog a match needs the same
     * product id and unit; otherwise the product id alone is enough.
     */
    fun markItemError(
        currentList: List<MultipleProductItemSelectionUiModel>,
        drataNoItem: DrataNoItem,
        hasError: Boolean
    ) {
        for (multipleItem in currentList) {
            val params = multipleItem.multipleProductSelectionData.productSelectionParams
            if (selectionStateFlow.value.catalogType == DisplayMode.ProductsList) {
                val id = multipleItem.inventoryPlan.productData.id
                if (id == null || id != drataNoItem.productId ||
                    drataNoItem.productUnit != params.selectedProductUnit) {
                    continue
                }
                updateParams(params.copy(hasError = hasError))
            } else {
                val id = multipleItem.inventoryPlan.productData.id
                if (id == null || id != drataNoItem.productId) {
                    continue
                }
                updateParams(params.copy(hasError = hasError))
            }
            break
        }
    }

    /**
     * Quantities above one drop by one (2 becomes 1). A quantity of one, below one (such as 0.5)
     * or null removes the item.
     */
    fun decrementQuantity(params: ProductSelectionParams) {
        val currentQuantity = params.quantity
        if (currentQuantity != null && currentQuantity > BigDecimal.ONE) {
            val quantity = currentQuantity.subtract(BigDecimal.ONE)
            updateParams(params.copy(
                quantity = quantity
            ))
            return
        }
        removeItem(params)
    }

    /**
     * When both unit and quantity are set, quantity rises by one. Otherwise the item is selected
     * with the product's default unit and its quantity or one, and its error is cleared: a null
     * quantity becomes 1, and a null unit with quantity 3 keeps 3.
     */
    fun incrementQuantity(multipleProductSelectionData: MultipleProductSelectionData) {
        val productSelectionData = multipleProductSelectionData.selectedProductData
        val productSelectionParams = multipleProductSelectionData.productSelectionParams
        val currentQuantity = productSelectionParams.quantity
        if (productSelectionParams.selectedProductUnit != null && currentQuantity != null) {
            val quantity = currentQuantity.add(BigDecimal.ONE)
            updateParams(productSelectionParams.copy(
                quantity = quantity
            ))
        } else {
            val quantity = currentQuantity ?: BigDecimal.ONE
            val productUnit = productSelectionParams.selectedProductUnit
                ?: productSelectionData.getProductDetail()
            updateParams(productSelectionParams.copy(
                isSelected = true, selectedProductUnit = productUnit,
                quantity = quantity, hasError = false
            ))
            if (selectionStateFlow.value.onlySelectedItem) {
                invalidatePagingSource()
            }
        }
    }

    /**
     * Stores the reset params in the controller; in only-selected mode the page is reloaded so the
     * removed item disappears.
     */
    fun removeItem(params: ProductSelectionParams) {
        controller.selectProduct(params.resetSelection())
        if (selectionStateFlow.value.onlySelectedItem) {
            invalidatePagingSource()
        }
    }

    /**
     * The strategy's selected item is updated before the params are stored. A zero or null
     * quantity deselects the item outside ProductsList and keeps its flag inside ProductsList; any
     * non-zero quantity selects it.
     */
    fun toggleSelection(productSelectionParams: ProductSelectionParams) {
        productSelectionParams.strategy?.setSelectedItem(
            productSelectionParams.selectedProductInventoryAndForcedPlanItem, true)

        updateParams(
            productSelectionParams.copy(
                isSelected = if ((productSelectionParams.quantity?.signum() ?: 0) == 0 &&
                    selectionStateFlow.value.catalogType != DisplayMode.ProductsList) {
                    false
                } else if ((productSelectionParams.quantity?.signum() ?: 0) == 0) {
                    productSelectionParams.isSelected
                } else {
                    true
                }
            )
        )
    }

    /**
     * Checking stores the product's default unit with the selection; unchecking goes through
     * removeItem so the params are reset.
     */
    fun setItemChecked(
        selectedProduct: MultipleProductSelectionData,
        isChecked: Boolean
    ) {
        val selectedProductParams = selectedProduct.productSelectionParams.copy(isSelected = isChecked)

        if (isChecked) {
            updateParams(
                selectedProductParams.copy(
                selectedProductUnit = selectedProduct.selectedProductData.getProductDetail()
            ))
        } else {
            removeItem(selectedProductParams)
        }
    }

    fun updateProductUnit(
        productSelectionParams: ProductSelectionParams,
        productUnitData: ProductUnit
    ) {
        val params = productSelectionParams.copy(
            selectedProductUnit = productUnitData
        )
        updateParams(params)
    }

    /**
     * Reloads pages only in only-selected mode and only when the number of selected products
     * changes, so quantity edits keep the current pages while adding or removing an item refreshes
     * them.
     */
    fun updateParams(params: ProductSelectionParams) {
        val preUpdateItemSize = controller.getSelectedProducts().size
        controller.selectProduct(params)
        val postUpdateItemSize = controller.getSelectedProducts().size
        if (selectionStateFlow.value.onlySelectedItem && preUpdateItemSize != postUpdateItemSize) {
            invalidatePagingSource()
        }
    }

    /**
     * A plan with neither inventory id nor detail clears the strategy's selection. The strategy's
     * resulting selected item is then copied into the params with the tracking factor unchanged.
     */
    fun updateInventoryPlan(
        params: ProductSelectionParams,
        inventoryAndForcedPlan: OrderInventoryAndForcedPlanData) {
        params.strategy?.setSelectedItem(
            if (inventoryAndForcedPlan.productInventoryData.id == null && inventoryAndForcedPlan.productInventoryData.detail == null) {
                null
            } else {
                inventoryAndForcedPlan
            },
            true
        )

        val trackingFactor = params.selectedTrackingFactor
        updateParams(
            params.copy(
                selectedProductInventoryAndForcedPlanItem = params.strategy?.selectedItem,
                selectedTrackingFactor = trackingFactor
            )
        )
    }

    /**
     * Reloads the pages after a successful inventory result so new stock figures show.
     */
    fun receiveInventory(activity: Activity) {
        controller.observeInventory(activity) { result ->
            if (result is Resource2.Success) {
                invalidatePagingSource()
            }
        }
    }

    /**
     * The local controller is the REST controller and shadows the products controller field; the
     * intent flags ask for progress and confirm dialogs.
     */
    fun openQuotasDialog(activity: Activity) {
        val controller = RestServiceController.getInstance()

        val intent = Intent()
        intent.putExtra("SHOW_PROGRESS_DIALOG", true)
        intent.putExtra("SHOW_CONFIRM_DIALOG", true)

        controller.sendRequest(
            activity,
            "RECEIVE_PRODUCT_QUOTAS",
            intent, null
        )
    }

    /**
     * Takes effect only when the Pager next creates a source.
     */
    fun setPageIndex(pageIndex: Int) {
        this.pageIndex.value = pageIndex
    }

    /**
     * Order matters. The order's items go to the controller first, then sort options, view mode
     * and recommendation date are loaded into the UI state. The last step is the request update
     * that starts paging, and it reads filterConfig from the UI state just written.
     */
    fun initialize(orderData: OrderData, productsType: DisplayMode, orderId: Long?) {
        if (hasLoaded) return

        viewModelScope.launch {
            controller.updateItems(orderData.drataNoItems)

            // Suspend calls run inside update; if the state changes during them, update runs the
            // lambda again and repeats the loads.
            uiStateFlow.update { state ->
                val sortTypes = loadSortOptions(orderData.plant?.id, null)
                val precision = orderData.currency?.precision ?: 0
                val viewMode = loadViewMode()

                val recommendationDate = if (productsType == DisplayMode.Recommended) {
                    // Any failure while loading the assignment leaves the recommendation date
                    // null.
                    kotlin.runCatching {
                        controller.loadAssignment(orderData.customer.id)?.startDate
                    }.getOrNull()
                } else {
                    null
                }

                // Only the Unlimited catalog restores the saved sort; other catalogs keep the
                // current values.
                val sortAndFilterValues = if (productsType == DisplayMode.Unlimited) {
                    val (sortType, sortOrder) = loadSortPreference()
                    state.currentSortAndFilterValues.copy(sortType = sortType, sortOrder = sortOrder)
                } else {
                    state.currentSortAndFilterValues
                }

                state.copy(
                    sortItems = sortTypes,
                    currentSortAndFilterValues = sortAndFilterValues,
                    viewMode = viewMode,
                    recommendationDate = recommendationDate,
                    currencyPrecision = precision
                )
            }

            hasLoaded = true

            // This update reaches selectionFlow and produces the first request built from the
            // order.
            selectionStateFlow.update { requestData ->
                requestData.copy(
                    catalogType = productsType,
                    storeId = null,
                    plantId = orderData.plant?.id,
                    customerId = orderData.customer.id,
                    salesAreaId = orderData.salesArea?.id,
                    userId = UserSession.getInstance().currentUserId,
                    policyInterpretationFilterData = if (registryBiz.getSettingOrDefault(
                            "SelectedSalesPoliciesShouldBeSentToMobileAsText", false)) {
                        // Policy filter data is sent only when the setting is on, covering Order
                        // and OrderAndInvoice targets.
                        PolicyInterpretationFilterData(
                            null,
                            orderData.customer.id,
                            orderData.salesArea?.id,
                            orderData.paymentAgreement?.id,
                            orderData.saleType?.id,
                            listOf(ForcedPlanTarget.Order, ForcedPlanTarget.OrderAndInvoice),
                            emptyList()
                        )
                    } else {
                        null
                    },
                    filterConfig = getUiState().value.currentSortAndFilterValues.toFilterState()
                )
            }
        }
    }

    /**
     * The favourites flow re-emits after the change, which remaps isFavorite. Pages are also
     * reloaded when a favourites filter is set, so the filtered list matches. A product with a
     * null id throws.
     */
    fun updateProductData(productData: Product2, selected: Boolean) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val userId = UserSession.getInstance().currentUserId
                if (selected) {
                    favoriteProductDao.insertFavoriteProduct(FavoriteProductEntity(userId = userId, productId = productData.id!!))
                } else {
                    favoriteProductDao.deleteFavoriteProduct(userId, productData.id!!)
                }
            }

            if (getUiState().value.currentSortAndFilterValues.favoriteProducts != null) {
                invalidatePagingSource()
            }
        }
    }

    /**
     * The UI state is updated first, the sort is saved in the background, and the new filterConfig
     * then triggers a new request through selectionFlow.
     */
    fun applyFilterSortValues(filterAndSortValues: FilterAndSortState) {
        uiStateFlow.update { it.copy(
            currentSortAndFilterValues = filterAndSortValues
        ) }

        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                saveSortPreference(filterAndSortValues.sortType, filterAndSortValues.sortOrder)
            }
        }

        selectionStateFlow.update { it.copy(filterConfig = filterAndSortValues.toFilterState()) }
    }

    /**
     * Updates the screen at once and saves the mode in the background.
     */
    fun setViewMode(viewMode: ItemSelectionViewMode) {
        uiStateFlow.update { it.copy(viewMode = viewMode) }
        saveViewMode(viewMode)
    }

    /**
     * Checks run in order: unit, quantity, return reason, then request reference. The first
     * failure marks the card in error and returns its message, and null means the item passed. An
     * amount of 0.0 counts as missing.
     */
    fun validateItem(
        currentList: List<MultipleProductItemSelectionUiModel>,
        drataNoItem: DrataNoItem
    ): UiText? {
        if (drataNoItem.productUnit == null || drataNoItem.productUnit?.unit == null) {
            markItemError(currentList, drataNoItem, true)
            return UiText.FormattedRes(
            R.string.lbl_receive_stocks_no_product_selected,
            drataNoItem.productName
            )
        }

        if (drataNoItem.amount == null || drataNoItem.amount?.toDouble() == 0.0) {
            markItemError(currentList, drataNoItem, true)
            return UiText.FormattedRes(
            R.string.lbl_receive_stocks_no_quantity_specified,
                drataNoItem.productName
        )
        }

        if (drataNoItem is ReturnInvoiceItemData &&
            PelriVoSettings.isReturnReasonMandatoryForSave() &&
            drataNoItem.returnReason == null) {
            markItemError(currentList, drataNoItem, true)
            return UiText.StringResource(R.string.error_lbl_dialog_reason_not_selected)
        }

        if (drataNoItem is PelriVoRequestItemData &&
            PelriVoSettings.isReturnReasonMandatory() &&
            drataNoItem.reference == null) {
            markItemError(currentList, drataNoItem, true)
            return UiText.StringResource(R.string.error_lbl_dialog_reason_not_selected)
        }

        return null
    }
}
