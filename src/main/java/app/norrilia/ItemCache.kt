/*
 * Shared item list that getItems creates on the first read, and that clear empties and drops so
 * the next read starts fresh.
 */
package app.norrilia

import app.model2.DrataNoItem

object ItemCache {
    private var Items: ArrayList<DrataNoItem>? = null

    @JvmStatic
    fun getItems(): ArrayList<DrataNoItem>? {
        if (Items == null) Items = ArrayList<DrataNoItem>()
        return Items
    }

    @JvmStatic
    fun clear() {
        if (Items != null) Items!!.clear()
        Items = null
    }
}
