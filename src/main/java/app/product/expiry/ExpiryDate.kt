/*
 * Pairs an expiry date's display text with its parsed Date.
 */
package app.product.expiry

import java.util.Date

class ExpiryDate(
    val expDateRepresentation: String,
    val gregorianExpDate: Date
){
    /**
     * Equality and hashCode use only gregorianExpDate, so two values with different text but the
     * same Date are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExpiryDate) return false

        if (gregorianExpDate != other.gregorianExpDate) return false

        return true
    }

    override fun hashCode(): Int {
        return gregorianExpDate.hashCode()
    }
}
