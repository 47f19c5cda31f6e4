/*
 * Turns a plan item into a ForcedProductPlanItemEntity.
 */
package app.model4

import app.entity.ForcedProductPlanItemEntity

/**
 * The parent id comes from the argument, not the item's own field, and a null
 * trackingFactorCollection gives a null id.
 */
fun ForcedProductPlanItemData.toForcedProductPlanItemDto(forcedProductPlanId: Long) =
    ForcedProductPlanItemEntity(
        forcedProductPlanId = forcedProductPlanId,
        srvPk = srvPk,
        productId = productId,
        measurementUnitId = unitId,
        quantity = quantity,
        remaining = remaining,
        trackingFactorCollectionId = trackingFactorCollection?.id,
    )
