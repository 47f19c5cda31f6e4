/*
 * Extends DrataNoItem with nullable flag and unit fields, and keeps productId in its own private
 * field behind the inherited accessor overrides.
 */
package app.model2

class DrataNoItemData2 : DrataNoItem() {

    var drataNoItemId: Long? = null
    private var productId: Long? = null
    var enabled: Boolean? = null
    var visible: Boolean? = null
    var decimalPlaces: Int? = null

    private var productUnit: Long? = null

    override fun getProductId(): Long? = productId

    override fun setProductId(productId: Long?) {
        this.productId = productId
    }

    private var cacheKey: Long = -104853197801136107L

    /**
     * Reports productUnit and two inherited values only; the ids and flags are left out.
     */
    override fun toString(): String =
        "DrataNoItemData2 [productUnit=$productUnit, trackingFactorCollectionData=${trackingFactorCollection}, quantity=${quantity}]"
}
