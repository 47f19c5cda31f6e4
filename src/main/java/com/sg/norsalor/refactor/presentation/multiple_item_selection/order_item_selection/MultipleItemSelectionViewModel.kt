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
import common.NumberUtils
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
import model.SalesDocItem
import app.model2.SelectedProductData2
import products.filter.ProductsController
import products.filter.ProductsPagingSource
import products.filter.ProductsRequestData
import result.isSucceeded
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
import settings.AppSettings
import app.pricing.DisplayMode
import app.pricing.SortOrder
import app.pricing.SortType
import spinner.TrackingFactorSpinnerData
import app.ui.vehicle.CheckResult
import com.sg.norsalor.R
import com.sg.norsalor.cl.http.rest.RestServiceController
import com.sg.norsalor.refactor.presentation.filter_sort.FilterAndSortState
import com.sg.norsalor.refactor.presentation.filter_sort.toFilterState
import com.sg.norsalor.ui.salesdoceditor.order.DuplicateItemChecker
import dagger.hilt.android.lifecycle.HiltViewModel
import java.math.BigDecimal
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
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

@HiltViewModel
class MultipleItemSelectionViewModel @Inject constructor(
    private val controller: ProductsController,
    private val registryBiz: SettingsService,
    private val basicBiz: StockService,
    private val pharmacyProductBiz: SalesPlanningService,
    private val favoriteProductDao: FavoriteProductDao,
) : ViewModel() {
    private lateinit var criticalIntervals: List<ProductExpirationCriticalIntervalData>

    private var pagingSource: ProductsPagingSource? = null

    private var hasLoaded: Boolean = false

    private val uiStateFlow: MutableStateFlow<MultipleOrderItemSelectionUiState> =
        MutableStateFlow(MultipleOrderItemSelectionUiState())
    private val uiState: StateFlow<MultipleOrderItemSelectionUiState> = uiStateFlow.asStateFlow()

    private val selectionStateFlow: MutableStateFlow<ProductsRequestData> =
        MutableStateFlow(ProductsRequestData.getDefault())

    private val filterText = mutableStateOf("")

    /**
     * The typed filter text is debounced for 500 ms before it joins the other request fields. A
     * user typing "abc" quickly produces one request with "abc", not three requests.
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

    private val pagingFlow: Flow<PagingData<MultipleProductItemSelectionUiModel>> =
        combine(selectionFlow.onStart {
            // Loaded once when collection starts and before the first request reaches the pager,
            // because buildUiModel reads this lateinit list to pick expiry colours for every item.
            criticalIntervals = pharmacyProductBiz.loadCriticalIntervals()
        }.transformLatest { params ->
            emitAll(buildPagingFlow(params))
        }, controller.getSelectedProductsFlow(), favoriteProductDao.observeFavoriteProducts(UserSession.getInstance().currentUserId)) {
            // Recombines on any change to the paging data, the selection list or the favourites
            // table, so toggling a quantity or favourite re-maps already loaded pages without a
            // new database query.
            flowSelection, providerSelections, favoriteProduct ->
            uiStateFlow.update { state ->
                state.copy(confirmIsEnabled = providerSelections.any { it.isSelected })
            }
            // Each paging item is a list of products. mapToSelectionItems needs a matching
            // selection entry for every one of them, otherwise it throws.
            flowSelection.map { products ->
                mapToSelectionItems(providerSelections, products)
            }.map { items ->
                // The first entry of a page item is the product itself, the rest are its related products
                val relatedProducts = items.drop(1).map { buildUiModel(it, favoriteProduct, emptyList()) }
                // items.first() throws on an empty list, so every page item must hold at least its
                // main product.
                buildUiModel(items.first(), favoriteProduct, relatedProducts)
            }
        }

    private val pageIndex: MutableState<Int> = mutableStateOf(0)

    private fun toDrataNoItem(selectionParams: ProductSelectionParams): SalesDocItem {
        val orderItem = OrderItemData()
        orderItem.setProductId(selectionParams.productId)
        val inventory = selectionParams.selectedProductInventoryAndForcedPlanItem?.inventory
        // An inventory without an id is not put on the order item.
        orderItem.setInventory(if (inventory?.id != null) inventory else null)
        // The recommended amount is copied only in the Recommended mode.
        if (selectionStateFlow.value.catalogType == DisplayMode.Recommended) {
            orderItem.setRecommendedAmount(selectionParams.recommendedAmount)
        }
        orderItem.setTrackingCode(selectionParams.trackingCode)
        orderItem.setProductUnit(selectionParams.selectedProductUnit)
        orderItem.setAmount(selectionParams.quantity?.toDouble())
        orderItem.setPrice(selectionParams.price?.toPlainString())
        orderItem.setItemType(basicBiz.getBasicData("ITEM_TYPE", "1"))
        orderItem.setSalesPolicy(selectionParams.salesPolicy)
        orderItem.setTrackingCode(selectionParams.trackingCode)
        return orderItem
    }

    private suspend fun buildUiModel(
        multipleProductSelectionData: MultipleProductSelectionData,
        favoriteProducts: List<FavoriteProductEntity>,
        relatedProducts: List<MultipleProductItemSelectionUiModel>
    ): MultipleProductItemSelectionUiModel {
        val expirationDates = multipleProductSelectionData.selectedProductData.expDateTFDataList
        // The earliest date drives both the text and the expiry colour. The multi-date flag counts
        // distinct dates, so two batches with the same date still count as one.
        val earliestExpiration = expirationDates.minByOrNull { it.value.time }
        val earliestExpirationText = earliestExpiration?.valueTitle
        val hasMultipleExpirationDates = expirationDates.distinctBy { it.value }.size > 1
        val expiryColor = earliestExpiration?.let {
            ProductExpiryHelper.resolveExpiryColors(it.value, criticalIntervals)
        }
        val color = getItemColor(multipleProductSelectionData.productSelectionParams)
        val productGroup = loadSpinnerData(multipleProductSelectionData.productSelectionParams)
        val isFavorite = favoriteProducts.any { favorite ->
            val productId = multipleProductSelectionData.selectedProductData.productData.id
            // A product without an id never counts as a favourite.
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

    private fun loadSortPreference(): Pair<SortType, SortOrder> {
        var sortOrder = SortOrder.Ascending
        val prioritySortType = registryBiz.getUserLong("OrderPriorityMethod", UserSession.getInstance().currentUserId)
            ?.let { SortType.fromValue(it.toLong()) }
        val selectedSortType: SortType
        // When a priority method is configured for the user, the saved sort choice is ignored and
        // the default sort in ascending order is used.
        if (prioritySortType != null) {
            // A configured priority method always uses the default order
            selectedSortType = SortType.SORT_BY_ORDER_DEFAULT
        } else {
            val savedSortType = registryBiz.getUserLong("SelectedOrderSort", UserSession.getInstance().currentUserId)
                ?.let { SortType.fromValue(it.toLong()) }
            if (savedSortType == null) {
                selectedSortType = SortType.SORT_BY_ORDER_DEFAULT
            } else {
                selectedSortType = savedSortType
                // The saved direction is read only together with a saved sort type. Without one,
                // the order stays ascending.
                if (!registryBiz.getUserBoolean("SelectedOrderSortIsAsc", UserSession.getInstance().currentUserId)) {
                    sortOrder = SortOrder.Descending
                }
            }
        }
        return Pair(selectedSortType, sortOrder)
    }

    private suspend fun loadViewMode(): ItemSelectionViewMode {
        return withContext(Dispatchers.IO) {
            // Any failure while reading or mapping the stored code falls back to LIST_MODE.
            kotlin.runCatching {
                ItemSelectionViewMode.getMultipleDrataNoItemSelectionViewModeEnumByCode(
                    registryBiz.getUserSetting("MULTIPLE_SALES_DOC_ITEM_SELECTION_VIEW_MODE",
                        UserSession.getInstance().currentUserId))
            }.getOrDefault(ItemSelectionViewMode.LIST_MODE)
        }
    }

    @ColorRes
    private fun getItemColor(productSelectionParams: ProductSelectionParams): Int {
        return when {
            productSelectionParams.isBlocked -> 2131099843
            productSelectionParams.isSelected -> 2131100112
            productSelectionParams.isHighlighted -> 2131099695
            else -> 2131100162
        }
    }

    private suspend fun loadSpinnerData(item: ProductSelectionParams): ProductGroup? {
        val selectedTF = item.selectedTrackingFactor ?: return null
        // Inventory is loaded at this point only for tracking factors that allow it before
        // calculation, so the spinner list is filled before it is read.
        if (selectedTF.status == TrackingFactorSpinnerData.Status.CAN_SHOW_INVENTORY_BEFORE_CALCULATE) {
            selectedTF.loadInventory()
        }
        val name = selectedTF.header
        val items = selectedTF.spinnerList

        val defaultSelectedItem = loadSpinnerItem(item)
        // With no matching inventory, the first spinner row is shown. It is null when the list is
        // empty.
        val bestSelectedItem = defaultSelectedItem ?: selectedTF.spinnerList.firstOrNull()

        return ProductGroup(name, items, bestSelectedItem)
    }

    private fun buildPagingFlow(requestData: ProductsRequestData): Flow<PagingData<List<SelectedProductData2>>> {
        // Each invalidation makes the Pager call this factory again. The newest source is stored
        // so invalidatePagingSource always targets the live one, and the current pageIndex is read
        // at that moment.
        return Pager(PagingConfig(pageSize = 15, enablePlaceholders = false)) {
            ProductsPagingSource(
                controller, requestData, pageIndex.value
            ).also {
                pagingSource = it
            }
        }.flow.cachedIn(viewModelScope)
    }

    private suspend fun loadSpinnerItem(productSelectionParams: ProductSelectionParams): OrderInventoryAndForcedPlanData? {
        // Only called from loadSpinnerData after it has returned early on a null tracking factor,
        // so the non-null assertion holds there.
        val selectedTF = productSelectionParams.selectedTrackingFactor!!
        if (productSelectionParams.selectedProductInventoryAndForcedPlanItem == null &&
            productSelectionParams.trackingCode == null) {
            return null
        }
        // A position of -1 means no spinner row is chosen, and then no default item is offered.
        if (selectedTF.selectedPosition != -1) {
            val spinnerList = selectedTF.spinnerList
            if (spinnerList != null && spinnerList.isNotEmpty()) {
                return withContext(Dispatchers.IO) {
                    spinnerList.firstOrNull { spinnerItem ->
                        spinnerItem.inventory?.id ==
                            productSelectionParams.selectedProductInventoryAndForcedPlanItem?.inventory?.id
                    }
                }
            }
        }
        return null
    }

    private suspend fun loadSortOptions(branchId: Long?, officeId: Long?): List<SortType> =
        withContext(Dispatchers.IO) {
            // The order of additions sets the order of the options shown. The default, code and
            // name sorts and the definition date sort are always offered.
            val orderSorts = mutableListOf(
                SortType.SORT_BY_ORDER_DEFAULT,
                SortType.SORT_BY_CODE,
                SortType.SORT_BY_NAME
            )

            if (isStockSortShown()) {
                orderSorts.add(SortType.SORT_BY_STOCK)
            }

            if (AppSettings.canShowFee()) {
                orderSorts += SortType.SORT_BY_FEE
            }

            orderSorts += SortType.SORT_BY_DEF_DATE

            if (isProfitMarginShown()) {
                orderSorts.add(SortType.SORT_BY_PROFIT_MARGIN)
            }

            // The same system flag that enables the policy filter in initialize also enables the
            // settlement respite sort.
            if (registryBiz.getSystemBoolean("SelectedSalesPoliciesShouldBeSentToMobileAsText", false)) {
                orderSorts.add(SortType.SORT_BY_SETTLEMENT_RESPITE)
            }

            if (pharmacyProductBiz.isExpDateSortEnabled(UserSession.getInstance().userId, branchId, officeId)) {
                orderSorts += SortType.SORT_BY_EXP_DATE
            }

            if (AppUtils.isSupplierNameSortShown()) {
                orderSorts.add(SortType.SORT_BY_SUPPLIER_NAME)
            }

            orderSorts.toList()
        }

    private suspend fun isStockSortShown(): Boolean = withContext(Dispatchers.IO) {
        registryBiz.getUserBooleanOrDefault("showProfitMargin", UserSession.getInstance().currentUserId, false) &&
                AppSettings.canShowProfitMargin() && AppSettings.canShowFee()
    }

    private fun invalidatePagingSource() {
        pagingSource?.invalidate()
    }

    private fun saveSortPreference(selectedSortType: SortType,
                                   sortOrder: SortOrder) {
        viewModelScope.launch(Dispatchers.IO) {
            registryBiz.saveUserLong("SelectedOrderSort",
                selectedSortType.value,
                UserSession.getInstance().currentUserId)
            registryBiz.saveUserBoolean("SelectedOrderSortIsAsc",
                sortOrder == SortOrder.Ascending,
                UserSession.getInstance().currentUserId)
        }
    }

    private fun saveViewMode(viewMode: ItemSelectionViewMode) {
        viewModelScope.launch(Dispatchers.IO) {
            registryBiz.saveUserSetting(
                "MULTIPLE_SALES_DOC_ITEM_SELECTION_VIEW_MODE",
                viewMode.code,
                UserSession.getInstance().currentUserId
            )
        }
    }

    private fun setFilterText(filterText: String) {
        this.filterText.value = filterText
    }

    private fun mapToSelectionItems(
        selectionParams: List<ProductSelectionParams>, fromPagingProducts: List<SelectedProductData2>
    ): List<MultipleProductSelectionData> {
        // Matches each product by its productId against the selection uniqueId. A product without
        // a selection entry is treated as an invariant violation rather than silently dropped.
        return fromPagingProducts.map { product ->
            val params = selectionParams.find { item ->
                item.uniqueId == product.productId
            } ?: throw IllegalStateException("Selection params not found! ${product.productId}")
            MultipleProductSelectionData(product, params)
        }
    }

    private suspend fun isProfitMarginShown(): Boolean = withContext(Dispatchers.IO) {
        registryBiz.getUserBooleanOrDefault("showProfitMargin", UserSession.getInstance().currentUserId, false) &&
                AppSettings.canShowProfitMargin() && AppSettings.canShowFee()
    }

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

    fun addTag(tagData: Attribute) {
        // Only one tag per group is kept: adding a tag replaces any tag of the same group and
        // appends the new one.
        selectionStateFlow.update { it.copy(
            tags = (it.tags ?: emptyList()).filter { tag ->
                tag.group.id != tagData.group.id
            } + tagData
        ) }
    }

    fun getFirstPriceText(paging: LazyPagingItems<MultipleProductItemSelectionUiModel>): String {
        // Returns the unit of the first price of the first loaded item that has a price, or an
        // empty string when none has one.
        return paging.itemSnapshotList.items
            .mapNotNull { multipleProductItemSelectionUiModel ->
                multipleProductItemSelectionUiModel.selectedProductData.productData.productPrices
                    .firstOrNull()?.unit
            }
            .firstOrNull() ?: run { "" }
    }

    fun getPageIndex(): MutableState<Int> = pageIndex

    fun checkItems(
        toBeAddedDrataNoItems: List<SalesDocItem>,
        removedDrataNoItems: OrderPolicyCache?
    ): CheckResult {
        return DuplicateItemChecker().checkList(
            toBeAddedDrataNoItems,
            controller.getProducts(),
            removedDrataNoItems
        )
    }

    fun getDrataNoItems(): List<SalesDocItem> {
        return controller.getSelectedProducts().map { toDrataNoItem(it) }
    }

    fun getPagingFlow(): Flow<PagingData<MultipleProductItemSelectionUiModel>> =
        pagingFlow

    fun getFilterText(): String {
        return filterText.value
    }

    fun getUiState(): StateFlow<MultipleOrderItemSelectionUiState> = uiState

    fun markItemError(
        currentList: List<MultipleProductItemSelectionUiModel>,
        drataNoItem: SalesDocItem,
        hasError: Boolean
    ) {
        for (multipleItem in currentList) {
            val params = multipleItem.multipleProductSelectionData.productSelectionParams
            // In the product list mode an item is identified by product and unit, so the same
            // product in another unit is left alone. In other modes the product id alone matches.
            // Only the first match is updated.
            if (selectionStateFlow.value.catalogType == DisplayMode.ProductsList) {
                val id = multipleItem.selectedProductData.productData.id
                if (id == null || id != drataNoItem.productId ||
                    drataNoItem.productUnit != params.selectedProductUnit) {
                    continue
                }
                updateParams(params.copy(hasError = hasError))
            } else {
                val id = multipleItem.selectedProductData.productData.id
                if (id == null || id != drataNoItem.productId) {
                    continue
                }
                updateParams(params.copy(hasError = hasError))
            }
            break
        }
    }

    fun decrementQuantity(params: ProductSelectionParams) {
        val currentQuantity = params.quantity
        // A quantity of 2 becomes 1. A quantity of 1, zero or null removes the item instead of
        // going to zero.
        if (currentQuantity != null && currentQuantity > BigDecimal.ONE) {
            val quantity = currentQuantity.subtract(BigDecimal.ONE)
            updateParams(params.copy(
                quantity = quantity
            ))
            return
        }
        removeItem(params)
    }

    fun incrementQuantity(multipleProductSelectionData: MultipleProductSelectionData) {
        val productSelectionData = multipleProductSelectionData.selectedProductData
        val productSelectionParams = multipleProductSelectionData.productSelectionParams
        val currentQuantity = productSelectionParams.quantity
        // With no unit or no quantity, the item becomes selected with quantity 1 (or its existing
        // quantity) and the product's default unit, and any earlier error is cleared.
        if (productSelectionParams.selectedProductUnit != null && currentQuantity != null) {
            val quantity = currentQuantity.add(BigDecimal.ONE)
            updateParams(productSelectionParams.copy(
                quantity = quantity
            ))
        } else {
            val quantity = currentQuantity ?: BigDecimal.ONE
            val productUnit = productSelectionParams.selectedProductUnit
                ?: productSelectionData.productUnit
            updateParams(productSelectionParams.copy(
                isSelected = true, selectedProductUnit = productUnit,
                quantity = quantity, hasError = false
            ))
            // Only this branch can add a new product to the selection. The first branch only
            // raises the quantity of a product that already has a unit.
            if (selectionStateFlow.value.onlySelectedItem) {
                invalidatePagingSource()
            }
        }
    }

    fun removeItem(params: ProductSelectionParams) {
        controller.selectProduct(params.resetSelection())
        if (selectionStateFlow.value.onlySelectedItem) {
            invalidatePagingSource()
        }
    }

    fun toggleSelection(productSelectionParams: ProductSelectionParams) {
        // The tracking factor's chosen inventory item is applied before the selection is stored,
        // so the spinner and the stored params stay consistent.
        productSelectionParams.selectedTrackingFactor?.setSelectedItem(
            productSelectionParams.selectedProductInventoryAndForcedPlanItem, true)

        // A null or zero quantity deselects the item in every mode except the plain product list,
        // where the current selection flag is kept. Any positive quantity selects it.
        updateParams(
            productSelectionParams.copy(
                isSelected = if (NumberUtils.isNullOrZero(productSelectionParams.quantity) &&
                    selectionStateFlow.value.catalogType != DisplayMode.ProductsList) {
                    false
                } else if (NumberUtils.isNullOrZero(productSelectionParams.quantity)) {
                    productSelectionParams.isSelected
                } else {
                    true
                }
            )
        )
    }

    fun setItemChecked(
        selectedProduct: MultipleProductSelectionData,
        isChecked: Boolean
    ) {
        val selectedProductParams = selectedProduct.productSelectionParams.copy(isSelected = isChecked)

        if (isChecked) {
            updateParams(
                selectedProductParams.copy(
                selectedProductUnit = selectedProduct.selectedProductData.productUnit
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
     * The paging source is refreshed only in "only selected" mode and only when the number of
     * selected products changed. Changing a quantity on an already selected item keeps the list as
     * it is and avoids a reload.
     */
    fun updateParams(params: ProductSelectionParams) {
        val preUpdateItemSize = controller.getSelectedProducts().size
        controller.selectProduct(params)
        val postUpdateItemSize = controller.getSelectedProducts().size
        if (selectionStateFlow.value.onlySelectedItem && preUpdateItemSize != postUpdateItemSize) {
            invalidatePagingSource()
        }
    }

    fun updateInventoryPlan(
        params: ProductSelectionParams,
        inventoryAndForcedPlan: OrderInventoryAndForcedPlanData) {
        // An entry whose inventory has neither an id nor a batch number counts as "no inventory"
        // and clears the spinner selection.
        params.selectedTrackingFactor?.setSelectedItem(
            if (inventoryAndForcedPlan.inventory.id == null && inventoryAndForcedPlan.inventory.batchNumber == null) {
                null
            } else {
                inventoryAndForcedPlan
            },
            true
        )

        val trackingFactor = params.selectedTrackingFactor
        // The forced plan and the selected item are read back from the tracking factor after
        // setSelectedItem, so the stored params reflect what the spinner actually accepted.
        updateParams(
            params.copy(
                selectedForcedPlan = params.selectedTrackingFactor?.selectedForcedPlan,
                selectedProductInventoryAndForcedPlanItem = params.selectedTrackingFactor?.selectedItem,
                selectedTrackingFactor = trackingFactor
            )
        )
    }

    fun receiveInventory(activity: Activity) {
        // Pages are reloaded only after a successful inventory request, so stock values refresh.
        controller.observeInventory(activity) { result ->
            if (result.isSucceeded()) {
                invalidatePagingSource()
            }
        }
    }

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

    fun setPageIndex(pageIndex: Int) {
        this.pageIndex.value = pageIndex
    }

    fun initialize(orderData: OrderData, productsType: DisplayMode, orderId: Long?) {
        // Guards against reinitialising, for example on recomposition. The flag is set only after
        // the UI state is filled, so a second call made before the coroutine reaches that point
        // still proceeds.
        if (hasLoaded) return

        viewModelScope.launch {
            controller.updateItems(orderData.drataNoItems)

            // The sort options, view mode and recommendation date are loaded inside the update
            // block, so this whole block may run again if another update of the UI state happens
            // at the same time.
            uiStateFlow.update { state ->
                val sortTypes = loadSortOptions(orderData.branch?.id, orderData.office?.id)
                val precision = orderData.currency.precision.toInt()
                val viewMode = loadViewMode()

                val recommendationDate = if (productsType == DisplayMode.Recommended) {
                    // A failure to load the recommendation only leaves the date empty and does not
                    // stop initialisation.
                    kotlin.runCatching {
                        controller.loadRecommendation(orderData.customer.id).date
                    }.getOrNull()
                } else {
                    null
                }

                // Saved sort preferences apply only in the Unlimited mode. The other modes keep
                // the state's default sort.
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

            // The request data is published after the UI state, because filterConfig is taken from
            // the sort and filter values just stored there. This update starts the first product
            // query.
            selectionStateFlow.update { requestData ->
                requestData.copy(
                    catalogType = productsType,
                    orderId = orderId,
                    officeId = orderData.office?.id,
                    branchId = orderData.branch?.id,
                    customerId = orderData.customer.id,
                    salesAreaId = orderData.salesArea?.id,
                    userId = UserSession.getInstance().currentUserId,
                    policyFilter = if (registryBiz.getSystemBoolean(
                            "SelectedSalesPoliciesShouldBeSentToMobileAsText", false)) {
                        PolicyInterpretationFilterData(
                            null,
                            orderData.customer.id,
                            orderData.salesArea?.id,
                            orderData.paymentType?.id,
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

    fun updateProductData(productData: Product2, selected: Boolean) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val userId = UserSession.getInstance().currentUserId
                if (selected) {
                    favoriteProductDao.insert(FavoriteProductEntity(productData.id, userId))
                } else {
                    favoriteProductDao.delete(productData.id, userId)
                }
            }

            // Favourites change the visible list only while a favourites filter is active, so only
            // then are the pages reloaded.
            if (getUiState().value.currentSortAndFilterValues.favoritesFilter != null) {
                invalidatePagingSource()
            }
        }
    }

    /**
     * The UI state is updated first and the request data last, because the request update triggers
     * the new query.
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

    fun setViewMode(viewMode: ItemSelectionViewMode) {
        uiStateFlow.update { it.copy(viewMode = viewMode) }
        saveViewMode(viewMode)
    }

    fun validateItem(
        currentList: List<MultipleProductItemSelectionUiModel>,
        drataNoItem: SalesDocItem
    ): UiText? {
        // Checks run in order and stop at the first failure. A missing unit is reported before a
        // missing or zero amount, and each failure also marks the item's error.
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

        // Return reasons are required only for the item types whose setting demands it. Invoices
        // and permit requests use different settings.
        if (drataNoItem is ReturnInvoiceItemData &&
            PelriVoSettings.isReturnReasonMandatoryForSave() &&
            drataNoItem.reason == null) {
            markItemError(currentList, drataNoItem, true)
            return UiText.ResText(R.string.error_lbl_dialog_reason_not_selected)
        }

        if (drataNoItem is PelriVoRequestItemData &&
            PelriVoSettings.isReturnReasonMandatory() &&
            drataNoItem.reason == null) {
            markItemError(currentList, drataNoItem, true)
            return UiText.ResText(R.string.error_lbl_dialog_reason_not_selected)
        }

        return null
    }
}
