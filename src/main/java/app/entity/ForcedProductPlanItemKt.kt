/*
 * Maps a stored forced product plan item row to its ForcedProductPlanItemData model.
 */
package app.entity

import app.model2.ProductDetail
import app.model4.ForcedProductPlanItemData

/**
 * The row's _id is not carried over. measurementUnitId becomes unitId, and the caller supplies the
 * tracking detail, which may be null.
 */
internal fun ForcedProductPlanItemEntity.toItemModel(
    trackingFactorCollection: ProductDetail?,
) = ForcedProductPlanItemData(
    forcedProductPlanId = forcedProductPlanId,
    srvPk = srvPk,
    productId = productId,
    unitId = measurementUnitId,
    quantity = quantity,
    remaining = remaining,
    trackingFactorCollection = trackingFactorCollection
)
