/*
 * Holds one line of a forced product plan and converts it only outward into
 * ForcedProductPlanItemData, which ForcedProductPlan.toData calls for each of its items; fromData
 * always throws UnsupportedOperationException.
 */
package com.sg.norsalor.processor.model.product

import app.model4.ForcedProductPlanItemData
import com.sg.norsalor.processor.model.ModelConvertor
import com.sg.norsalor.processor.model.TrackingFactorCollection
import java.math.BigDecimal

data class ForcedProductPlanItem(
    val id: Long,
    val productId: Long,
    val majorUnitId: Long,
    val quantity: BigDecimal,
    val remaining: BigDecimal,
    val trackingFactorCollection: TrackingFactorCollection ?,
) : ModelConvertor<ForcedProductPlanItemData> {

    override fun fromData(clientData: ForcedProductPlanItemData?) {
        throw UnsupportedOperationException()
    }

    override fun toData(): ForcedProductPlanItemData {
        // majorUnitId is written to the unitId field, and a null trackingFactorCollection stays
        // null instead of being converted.
        return ForcedProductPlanItemData(
            null,
            srvPk = id,
            productId = productId,
            unitId = majorUnitId,
            quantity = quantity,
            remaining = remaining,
            trackingFactorCollection = trackingFactorCollection?.toData()
        )
    }
}
