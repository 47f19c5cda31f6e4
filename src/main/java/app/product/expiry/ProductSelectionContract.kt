/*
 * Contract for holding a selection of cart items keyed by CompositeKey, with a position cursor and
 * an OrderPolicyCache exposed as navigator. Implementations decide what toggleSelection's Boolean
 * means.
 */
package app.product.expiry

import app.model2.CartItem
import app.model2.CompositeKey
import app.order.cache.OrderPolicyCache

interface ProductSelectionContract {

    val count: Int

    val productsByKey: Map<CompositeKey, CartItem>?

    val navigator: OrderPolicyCache

    fun toggleSelection(selectedProductData: CartItem): Boolean

    fun deselectProduct(selectedProductData: CartItem)

    fun getProductAt(position: Int): CartItem

    fun setCurrentPosition(currentPosition: Int)

    fun hasSelection(): Boolean

    fun onClear()

    fun refresh()

}
