/*
 * Holds a forced product plan and converts it only outward into ForcedProductPlanData; fromData
 * always throws UnsupportedOperationException.
 */
package com.sg.norsalor.processor.model.product

import app.model4.ForcedProductPlanData
import com.sg.norsalor.processor.model.ModelConvertor
import java.util.Date

data class ForcedProductPlan(
    val id: Long,
    val number: String,
    val salesOfficeId: Long,
    val brokerId: Long?,
    val fromDate: Date,
    val toDate: Date,
    val forcedProductPlanItems: List<ForcedProductPlanItem>,
) : ModelConvertor<ForcedProductPlanData> {
    override fun fromData(clientData: ForcedProductPlanData?) {
        throw UnsupportedOperationException()
    }

    override fun toData(): ForcedProductPlanData {
        // The id goes into srvPk and the first argument is null; each item is converted by its own
        // toData, keeping list order, so an empty list stays empty.
        return ForcedProductPlanData(
            null,
            srvPk = id,
            number = number,
            salesOfficeId = salesOfficeId,
            brokerId = brokerId,
            fromDate = fromDate,
            toDate = toDate,
            forcedProductPlanItems = forcedProductPlanItems.map { it.toData() }
        )
    }
}
