/*
 * Holds one expiration interval with optional from and to bounds and an optional color, and
 * converts it only outward into ProductExpirationCriticalIntervalData, where every field passes
 * through unchanged, nulls included; fromData always throws UnsupportedOperationException.
 */
package com.sg.norsalor.processor.model.product

import app.model4.ProductExpirationCriticalIntervalData
import com.sg.norsalor.processor.model.ModelConvertor

data class ProductExpirationCriticalInterval(
    val from: Long?,
    val to: Long?,
    val color: String?,
) : ModelConvertor<ProductExpirationCriticalIntervalData > {
    override fun fromData(clientData: ProductExpirationCriticalIntervalData ?) {
        throw UnsupportedOperationException()
    }

    override fun toData(): ProductExpirationCriticalIntervalData
    = ProductExpirationCriticalIntervalData(
        null,
        from = from,
        to = to,
        color = color
    )
}
