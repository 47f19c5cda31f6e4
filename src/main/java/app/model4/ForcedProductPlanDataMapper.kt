/*
 * Converts plan data to a ForcedProductPlanEntity; the id, items and threshold are not copied.
 */
package app.model4

import app.entity.ForcedProductPlanEntity

fun ForcedProductPlanData.toForcedProductPlanDto() = ForcedProductPlanEntity(
    srvPk = srvPk,
    number = number,
    slofId = salesOfficeId,
    mainBrokerId = brokerId,
    fromDate = fromDate,
    toDate = toDate
)
