/*
 * Builds the inventory choices shown for one product picked for an invoice, and tracks which one
 * is selected. ensureLoaded runs once per instance. It fetches inventory rows for the session's
 * sales office, narrowed by plant or store when either is given, and may add pending
 * tracking-factor details. It then merges rows that share a detail key, can drop expired batches,
 * and fills the item list behind an extra empty entry before ordering it. onItemSelected feeds
 * getItem and getSummary, which start from the search result's values, and inventoryStatus is
 * worked out on first call and then cached.
 */
package app.inventory

import app.model2.OrderInventoryAndForcedPlanData
import app.model2.Product2
import app.model2.ProductDetail
import app.model2.ProductInventoryData
import app.model2.SearchResult
import app.model2.toProduct
import app.model4.ForcedProductPlanData
import app.product.expiry.ProductExpiryHelper
import app.sales.ServiceLocator
import app.service.SalesService
import app.state.ReadinessChecks
import app.ui.helpers.PelriVoSettings
import app.util.DateTimeUtils
import app.util.SessionManager
import java.util.Date

/**
 * Manages inventory selection state and item sorting for a product.
 *
 * Handles:
 * - Product inventory loading and merging by detail key
 * - Expiry-aware filtering and sorting
 * - Selected inventory and detail tracking
 */
class InventorySelection : InvoiceContext {

    private val product: Product2
    private val plantId: Long?
    private val storeId: Long?
    private val showQuantityForProducts: Boolean
    private val productService: SalesService
    /**
     * Setting value; when it equals 1, inventoryStatus returns CANT_SHOW_INVENTORY whatever the
     * permissions are.
     */
    private val trackingFactorPolicyTime: Long?

    private val items: MutableList<OrderInventoryAndForcedPlanData?> = ArrayList()
    /**
     * Merged and expiry-filtered rows from the load; null until ensureLoaded finds at least one
     * row with detail values.
     */
    private var discounts: List<ProductInventoryData?>? = null
    /**
     * Seeded from the search result's warranty; onItemSelected replaces it only when the chosen
     * row has no id.
     */
    private var detail: ProductDetail? = null
    private var item: OrderInventoryAndForcedPlanData? = null
    /**
     * Seeded from the search result's discount; onItemSelected replaces it only when the chosen
     * row has an id.
     */
    private var selectedItem: ProductInventoryData? = null
    /**
     * Full prepared list, pending rows included, used only for the label and for pulling out rows
     * with detail values.
     */
    private var results: List<OrderInventoryAndForcedPlanData?>? = null
    private var selectedLabel: String? = null
    private var triggered: Boolean = false
    /**
     * Cache for inventoryStatus; null until its first call.
     */
    private var availabilityState: InvoiceContext.InventoryStatus? = null

    private constructor(
        product: Product2,
        plantId: Long?,
        storeId: Long?
    ) {
        this.product = product
        this.plantId = plantId
        this.storeId = storeId
        // A failing settings lookup counts as false, so quantities stay hidden instead of the
        // constructor throwing.
        this.showQuantityForProducts = runCatching {
            ServiceLocator.getSettingsService().checkSettingValue(
                "ProductsTrackingFactorVisible",
                SessionManager.getInstance().currentUserId
            )
        }.getOrDefault(false)
        this.productService = ServiceLocator.getProductBiz()
        this.trackingFactorPolicyTime = ServiceLocator.getSettingsService()
            .getSettingLong("TimeForSetTrackingFactorBaseOnExsitPolicy")
    }

    /**
     * Converts the search result to a product and seeds the selection from it, so getItem and
     * getSummary return values before any row is chosen.
     */
    constructor(
        selectedProductData: SearchResult,
        plantId: Long?,
        storeId: Long?
    ) : this(toProduct(selectedProductData), plantId, storeId) {
        this.selectedItem = selectedProductData.discount
        this.detail = selectedProductData.warranty
    }

    /**
     * Example: raw rows with detail ids 5 and 7 and pending details 5 and 9 give rows 5, 7 and a
     * new row for 9 when showQuantityForProducts is on. With it off, they give 5, 7, 5 and 9.
     */
    private fun prepareInventoryData(salesOfficeId: Long, productPlanData: ForcedProductPlanData): List<OrderInventoryAndForcedPlanData?> {
        // With neither plant nor store the query covers the whole sales office; if either is set,
        // both go to the range query.
        val rawInventories: MutableList<ProductInventoryData?> = if (this.plantId == null && this.storeId == null) {
            productService.listProductInventoryRows(product.amount, salesOfficeId, true)!!
        } else {
            productService.listSaleItemsByRange(
                product.amount,
                this.plantId,
                this.storeId,
                salesOfficeId,
                true
            )!!
        }

        // Without this permission, pending details are ignored and only the raw rows become items.
        if (!ReadinessChecks.canSaveOrdersForCommittableRemainingTrackingFactor()) {
            return ProductExpiryHelper.buildProductExpiryItems(productPlanData, rawInventories)
        }

        val pending = productService.getProductTrackingFactorCollectionByProductId(product.id!!)

        // Removes pending details that match a raw row's detail id from the service's list in
        // place, so a detail already in stock is not listed twice.
        if (showQuantityForProducts) {
            for (item in rawInventories) {
                val iterator: MutableIterator<ProductDetail?> = pending.iterator()
                while (iterator.hasNext()) {
                    val pendingProduct = iterator.next()
                    if (pendingProduct!!.id == item!!.detail?.id) {
                        iterator.remove()
                    }
                }
            }
        }

        // Each remaining pending detail becomes a row with only its detail assigned.
        rawInventories.addAll(
            pending.map {
                val productSaleableData = ProductInventoryData()
                productSaleableData.detail = it
                productSaleableData
            }
        )

        return ProductExpiryHelper.buildProductExpiryItems(productPlanData, rawInventories)
    }

    /**
     * Adds the discount of [thisItem] to [dataExist], treating missing values as zero.
     */
    private fun dataThisItem(dataExist: ProductInventoryData?, thisItem: ProductInventoryData?): ProductInventoryData? {
        // Changes the first argument in place and returns it, so in a reduce the group's first row
        // ends up holding the sum; discounts 2.0, null and 3.5 give 5.5.
        dataExist!!.discount = (dataExist.discount ?: 0.0) + (thisItem!!.discount ?: 0.0)
        return dataExist
    }


    /**
     * Ties keep the earliest row. An empty list leaves the label unset, so getTitle returns an
     * empty string.
     */
    private fun resolveProductLabel(products: List<OrderInventoryAndForcedPlanData?>) {
        val max = products.maxWithOrNull { a, b ->
            a!!.productInventoryData!!.buildSummary()
                .length - b!!.productInventoryData!!.buildSummary().length
        }
        if (max != null) {
            this.selectedLabel = "(" + max.productInventoryData!!.buildSummary() + ")"
        }
    }

    override fun getSelectedInventory(): OrderInventoryAndForcedPlanData? {
        return this.item
    }

    /**
     * A row with an id replaces the selected data and leaves the detail. A row without an id
     * replaces only the detail, and null clears both. The chosen row is kept for
     * getSelectedInventory in every case.
     */
    override fun onItemSelected(inventoryAndForcedPlanData: OrderInventoryAndForcedPlanData?, clickedByUser: Boolean) {
        this.item = inventoryAndForcedPlanData
        if (inventoryAndForcedPlanData != null) {
            val forcedProduct = inventoryAndForcedPlanData.productInventoryData
            if (forcedProduct!!.id != null) {
                this.selectedItem = forcedProduct
                return
            } else {
                this.detail = forcedProduct.detail
            }
        } else {
            this.selectedItem = null
            this.detail = null
        }
    }

    override fun getSummary(): ProductDetail? {
        return this.detail
    }

    override fun getTitle(): String {
        return this.selectedLabel ?: ""
    }

    /**
     * Inventory is hidden when the policy time is 1. It is also hidden when the user can neither
     * save against committable remaining tracking factor nor both see quantities and view
     * remaining inventory. Otherwise a hidden product gives the before-calculate status and any
     * other product the after-calculate one. Example: policy time 0, no save permission,
     * quantities shown and remaining viewable gives a showing status.
     */
    override fun inventoryStatus(): InvoiceContext.InventoryStatus {
        if (this.availabilityState == null) {
            val baseCondition = (trackingFactorPolicyTime == 1L)

            val effectiveCondition = baseCondition ||
                    !(ReadinessChecks.canSaveOrdersForCommittableRemainingTrackingFactor() || (showQuantityForProducts && ReadinessChecks.canViewInventoryRemaining()))

            this.availabilityState = if (!effectiveCondition) {
                val isHidden = product.isHidden
                if (isHidden) InvoiceContext.InventoryStatus.CAN_SHOW_INVENTORY_BEFORE_CALCULATE
                    else InvoiceContext.InventoryStatus.CAN_SHOW_INVENTORY_AFTER_CALCULATE
            } else {
                InvoiceContext.InventoryStatus.CANT_SHOW_INVENTORY
            }
        }
        return this.availabilityState!!
    }

    override fun getAmountValidationMessage(): String? {
        return null
    }

    override fun ensureLoaded() {
        if (this.triggered) return
        // The flag is set before loading, so no later call repeats the load.
        this.triggered = true

        val productId = product.id!!
        // Plan data for the product, passed to both item builders.
        val lookupData = ProductExpiryHelper.findLookupById(productId)

        this.results = prepareInventoryData(
            SessionManager.getInstance().currentSalesOfficeId,
            lookupData
        )

        // The label is taken from every prepared row, pending ones included, before merging or
        // expiry filtering.
        this.resolveProductLabel(this.results!!)

        // Keeps only rows whose detail reports some value, which also guarantees each kept row has
        // a detail for mergeByDetailKey.
        val inventories = results!!.map { it!!.productInventoryData }
            .filter { it?.detail?.hasAnyValue() == true }

        val hasInventoryOrPolicy = inventories.isNotEmpty()

        if (hasInventoryOrPolicy) {
            // The empty entry goes ahead of the real rows; onSortedEvent keeps a row with neither
            // id nor detail in front.
            this.items.add(
                OrderInventoryAndForcedPlanData(
                    productInventoryData = ProductInventoryData(),
                    forcedListData = null
                )
            )
            val filteredInventories = mergeByDetailKey(inventories)
            // Example: when today is after a row's parsed expiry, compareDates is positive and the
            // row is removed. Rows with no parsed expiry stay.
            val finalInventories = if (PelriVoSettings.isExpiredBatchInfoHidden()) {
                val today = Date(DateTimeUtils.getCurrentTimeMillis())
                filteredInventories.filterNot {
                    val itemDetail = it!!.detail
                    val expiry = if (itemDetail != null) ProductExpiryHelper.parseExpiryDate(itemDetail) else null
                    expiry != null && DateTimeUtils.compareDates(today, expiry) > 0
                }
            } else {
                filteredInventories
            }
            this.discounts = finalInventories
            this.items.addAll(
                ProductExpiryHelper.buildProductExpiryItems(
                    lookupData,
                    finalInventories
                )
            )
        }

        // A product with meta is ordered by ItemSorter, and only when the list has entries; any
        // other product uses onSortedEvent.
        if (product.meta != null) {
            if (this.items.isNotEmpty()) {
                applyProductFilter(product, this.items)
            }
        } else {
            sortItems()
        }
    }

    /**
     * Groups inventory items by the key of their detail and merges each group into one item.
     */
    private fun mergeByDetailKey(productInventoryData: List<ProductInventoryData?>): MutableList<ProductInventoryData?> {
        // groupBy keeps groups in order of first appearance. Each group folds into its first row
        // through dataThisItem, so rows sharing a key become one row with the summed discount.
        return productInventoryData.groupBy { it!!.detail!!.buildKey() }.values
            .map { items -> items.reduce { dataExist, thisItem -> dataThisItem(dataExist, thisItem) } }
            .toMutableList()
    }

    private fun sortItems() {
        // sortWith is stable, so rows the comparator treats as equal keep their loaded order.
        this.items.sortWith { o1: OrderInventoryAndForcedPlanData?, o2: OrderInventoryAndForcedPlanData? ->
            onSortedEvent(o1, o2)
        }
    }

    /**
     * Comparator for inventory items.
     * Placeholder items (no id and no detail) come first; among the other items,
     * those with an id come before those without.
     */
    private fun onSortedEvent(o1: OrderInventoryAndForcedPlanData?, o2: OrderInventoryAndForcedPlanData?): Int {
        // Trace: row A with an id, row B with only a detail and row P with neither sort as P, A,
        // B. Two rows that both have ids compare equal.
        val sortDescending = -1
        val equal = 0
        val sortAscending = 1

        return when {
            o1!!.productInventoryData!!.id != null || o1.productInventoryData!!.detail != null -> {
                when {
                    o2!!.productInventoryData!!.id != null || o2.productInventoryData!!.detail != null -> {
                        when {
                            o1.productInventoryData!!.id != null && o2.productInventoryData!!.id == null -> sortDescending
                            o1.productInventoryData!!.id == null && o2.productInventoryData!!.id != null -> sortAscending
                            else -> equal
                        }
                    }
                    else -> sortAscending
                }
            }
            else -> sortDescending
        }
    }

    /**
     * Passes this context, the product and the list to ItemSorter, which decides the order.
     */
    fun applyProductFilter(selectedProduct: Product2, inventoryDisplayData: MutableList<OrderInventoryAndForcedPlanData?>) {
        ItemSorter.sortByType(this, selectedProduct, inventoryDisplayData)
    }


    override fun getItems(): MutableList<OrderInventoryAndForcedPlanData?> {
        return items
    }

    override fun getCount(): Int {
        return 0
    }


    /**
     * True only after ensureLoaded has added entries.
     */
    override fun isEditable(): Boolean {
        return items.isNotEmpty()
    }

    /**
     * Null before loading, or when no row had detail values.
     */
    override fun getDiscounts(): List<ProductInventoryData?>? {
        return discounts
    }

    override fun getItem(): ProductInventoryData? {
        return this.selectedItem
    }



}
