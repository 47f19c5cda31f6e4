/*
 * Holds one product line of a forced plan, with its quantity and remaining amount.
 */
package app.model4

import app.model2.Identifiable
import app.model2.ProductDetail
import java.math.BigDecimal

data class ForcedProductPlanItemData(
    val id: Long? = null,
    val forcedProductPlanId: Long? = null,
    val srvPk: Long,
    val productId: Long,
    val unitId: Long,
    val quantity: BigDecimal,
    val remaining: BigDecimal,
    val trackingFactorCollection: ProductDetail? = null,
) : Identifiable {
    /**
     * srvPk comes first and the optional id second.
     */
    override fun getFirstId(): Long = srvPk

    override fun getSecondId(): Long? = id
}
