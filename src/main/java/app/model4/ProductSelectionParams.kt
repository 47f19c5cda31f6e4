package app.model4

import app.inventory.InvoiceContext
import app.model2.DocumentRecord
import app.model2.Identifiable
import app.model2.OrderInventoryAndForcedPlanData
import app.model2.ProductUnit
import app.model2.SearchResult
import java.math.BigDecimal

/**
 * Holds the selection state and parameters for a product.
 *
 * @property productId The numeric identifier of the product.
 * @property productName The display name of the product.
 * @property uniqueId The key that identifies this selection.
 * @property isSelected Whether the product is selected. Default is false.
 * @property selectedProductUnit The [ProductUnit] chosen for this selection.
 * @property quantity The selected quantity, or null if not set.
 * @property fee An optional fee for this selection.
 * @property selectedTrackingFactor The selected tracking factor as a [DocumentRecord].
 * @property selectedProductInventoryAndForcedPlanItem Inventory item and forced plan data.
 * @property isRecommended Whether this product is recommended. Default is false.
 * @property strategy The [InvoiceContext] of this selection; the backing field is transient.
 * @property isAdded Whether the selected product has been added. Default is false.
 * @property hasError Whether the selection has an error. Default is false.
 */
data class ProductSelectionParams(
    val productId: Long,
    val productName: String,
    val uniqueId: String,
    val isSelected: Boolean = false,
    val selectedProductUnit: ProductUnit?,
    val quantity: BigDecimal?,
    val fee: BigDecimal?,
    val selectedTrackingFactor: DocumentRecord?,
    val selectedProductInventoryAndForcedPlanItem: OrderInventoryAndForcedPlanData? = null,
    val isRecommended: Boolean = false,
    @Transient val strategy: InvoiceContext?,
    val isAdded: Boolean = false,
    val hasError: Boolean = false
) : Identifiable {
    companion object Factory{
        /**
         * Fee, tracking factor and inventory item always start as null; isAdded and hasError take
         * their false defaults.
         */
        fun create(
            selectedProductData: SearchResult,
            strategy:InvoiceContext,
            paramsKey: String
        ) : ProductSelectionParams {
            // Throws NullPointerException when the search result has no id, so only results with
            // an id can be turned into selection params.
            return ProductSelectionParams(
                productId = selectedProductData.id!!,
                productName = selectedProductData.name,
                isSelected = selectedProductData.isSelected,
                uniqueId = paramsKey,
                isRecommended = selectedProductData.isFeatured,
                selectedProductUnit = selectedProductData.shipping ?: selectedProductData.defaultUnit,
                quantity = selectedProductData.weight?.let { BigDecimal(it.toString()) },
                selectedTrackingFactor = null,
                strategy = strategy,
                fee = null,
                selectedProductInventoryAndForcedPlanItem = null
            )
        }
    }

    /**
     * Identity rests on the product id alone, so two selections of the same product with different
     * units share firstId.
     */
    override fun getFirstId(): Long = productId
    /**
     * Always null, so a second key never separates selections here.
     */
    override fun getSecondId(): Long? = null

    // Labels the string form as ProductSelectionParamsData
    override fun toString(): String {
        // The label differs from the class name, so log searches must use
        // ProductSelectionParamsData; strategy is printed even though it is transient.
        return "ProductSelectionParamsData(productId=$productId, productName=$productName, uniqueId=$uniqueId, isSelected=$isSelected, " +
                "selectedProductUnit=$selectedProductUnit, quantity=$quantity, " +
                "fee=$fee, selectedTrackingFactor=$selectedTrackingFactor, " +
                "selectedProductInventoryAndForcedPlanItem=$selectedProductInventoryAndForcedPlanItem, " +
                "isRecommended=$isRecommended, strategy=$strategy, " +
                "isAdded=$isAdded, hasError=$hasError)"
    }
}
