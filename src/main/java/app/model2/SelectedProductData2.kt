/*
 * Immutable bundle of one selected product with its display flags, policy texts, expiry data and
 * forced-plan data. Its Identifiable ids are read from the wrapped Product2, and the detail getter
 * also reads from that product.
 */
package app.model2

import app.model4.ForcedProductPlanData
import app.model4.ProductExpirationDateData
import app.pricing.PriceBadgeMode
import app.pricing.ShowPricePermission
import products.filter.InventoryInfoType

data class SelectedProductData2(
    val showPricePermission: ShowPricePermission = ShowPricePermission(),
    val priceViewType: PriceBadgeMode? = null,
    val inventoryState: InventoryInfoType? = null,
    val genericCode: String? = null,
    val genericName: String? = null,
    val supplierName: String? = null,
    val respitePolicyInterpretationText: String? = null,
    val giftPolicyInterpretationText: String? = null,
    val isGiftPolicyInterpretationVisible: Boolean = false,
    val respitePolicyInterpretationCount: Int,
    val expDateTFDataList: List<ProductExpirationDateData> = emptyList(),
    val isForcedProduct: Boolean,
    val productData: Product2,
    val forcedPlanData: ForcedProductPlanData?,
    val paramsKey: String,
    val color: String?
) : Identifiable {
    override fun getFirstId(): Long? = productData.id

    /**
     * Two entries for the same product id but different amounts therefore differ in their second
     * id.
     */
    override fun getSecondId(): Long? = productData.amount

    /**
     * A count of 0 or any negative value gives false, while 3 gives true.
     */
    fun getHasRespitePolicyInterpretationCount(): Boolean {
        return this.respitePolicyInterpretationCount > 0
    }

    /**
     * Read from the wrapped product on each call, so it follows later changes to productData's
     * firstAttribute.
     */
    fun getProductDetail(): ProductUnit? {
        return this.productData.firstAttribute
    }
}
