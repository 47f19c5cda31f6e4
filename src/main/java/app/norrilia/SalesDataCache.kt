/*
 * Shared holder for the current documents, policies, invoice and item list. Unlike ItemCache,
 * getItems returns null until setItems is called.
 */
package app.norrilia

import app.model2.Invoice
import app.model2.Offer
import app.model2.DrataNoItem

object SalesDataCache {

    var documents: List<DrataNoItem>? = null
    var policies: List<Offer>? = null

    var drataNo: Invoice? = null
    private var Items: ArrayList<DrataNoItem>? = null

    fun getItems(): ArrayList<DrataNoItem>? {
        return Items
    }

    fun setItems(items: ArrayList<DrataNoItem>?) {
        Items = items
    }

    @JvmStatic
    fun clear() {
        documents = null
        policies = null
        drataNo = null
        // Emptying before dropping also empties the list for any caller still holding the
        // reference given to setItems.
        if (Items != null) Items!!.clear()
        Items = null
    }
}
