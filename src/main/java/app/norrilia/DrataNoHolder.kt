/*
 * Keeps a single shared Invoice reference, null until a caller assigns it.
 */
package app.norrilia

import app.model2.Invoice

object DrataNoHolder {
    var drataNo: Invoice? = null
}
