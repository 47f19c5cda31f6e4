package app.model4

import app.model2.SearchResult

/**
 * Builds a selection key for a [SearchResult] product.
 *
 * The key combines the product's ID with the ID of its [SearchResult.shipping]
 * unit (or "null" if there is none).
 *
 * @return The selection key string (`productId_shippingId`).
 */
fun SearchResult.selectionKey(): String {
    // A null product id also appears as "null" in the key rather than failing.
    val productIdValue = this.id
    // A missing shipping unit yields the text "null", e.g. product 7 without shipping gives
    // "7_null", while shipping 3 gives "7_3".
    val shippingIdValue = this.shipping?.id
    // Concatenates ID and shipping ID to form the key.
    return "${productIdValue}_${shippingIdValue}"
}

/**
 * Resets the selection state of this [ProductSelectionParams].
 *
 * Clears the selection flag, quantity, error flag and unit, tracking factor and
 * inventory assignments, but keeps the product ID, name, uniqueId, fee,
 * recommendation flag, strategy and added flag.
 *
 * @return A new [ProductSelectionParams] instance with the selection cleared.
 */
fun ProductSelectionParams.resetSelection(): ProductSelectionParams {
    // The strategy, isAdded flag, fee and recommendation flag carry over unchanged into the copy.
    return this.copy(
        isSelected = false,
        quantity = null,
        selectedProductUnit = null,
        selectedProductInventoryAndForcedPlanItem = null,
        selectedTrackingFactor = null,
        hasError = false
        // fee is kept
    )
}
