/*
 * Builds an ExpiryDate whose display text comes from comment and whose date is parsed from note.
 */
package app.product.expiry

import app.model2.ProductDetail

fun ProductDetail.toExpiryDate(): ExpiryDate? {
    if (note.isNullOrBlank()) return null
    return ExpiryDate(
        expDateRepresentation= comment!!,
        gregorianExpDate = ProductExpiryHelper.parseExpiryDate(this)!!
    )
}
