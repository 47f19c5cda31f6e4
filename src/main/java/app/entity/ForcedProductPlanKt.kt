/*
 * Builds a ForcedProductPlanData model from a stored plan row and its items.
 */
package app.entity

import app.model4.ForcedProductPlanData
import app.model4.ForcedProductPlanItemData

/**
 * The caller passes items that are already mapped. _id is not carried over, slofId becomes
 * salesOfficeId and mainBrokerId becomes brokerId.
 */
internal fun ForcedProductPlanEntity.toPlanModel(
    items: List<ForcedProductPlanItemData>
) = ForcedProductPlanData(
    srvPk = srvPk,
    number = number,
    salesOfficeId = slofId,
    brokerId = mainBrokerId,
    fromDate = fromDate,
    toDate = toDate,
    forcedProductPlanItems = items
)
