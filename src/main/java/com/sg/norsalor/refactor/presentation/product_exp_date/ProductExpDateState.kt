package com.sg.norsalor.refactor.presentation.product_exp_date

import java.math.BigDecimal
import java.util.Date

/** One expiry date of the product: the date, its Jalali text, its colors and the quantity in stock with it. */
data class DocumentLine(
    val date: Date,
    val jalaliDate: String,
    val expColors: ExpiryColors,
    val quantity: BigDecimal,
)

/** What ExpDateScreen shows: the product, its expiry dates (earliest first) and whether amounts are shown (m7). */
data class ProductExpDateState(
    val expDate: List<DocumentLine>,
    val product: UIProduct,
    val m7: Boolean,
) {
    /** The quantities of all the dates together. */
    val totalAmount: BigDecimal
        get() = expDate.fold(BigDecimal.ZERO) { acc, line -> acc.add(line.quantity) }

    companion object {
        val EMPTY = ProductExpDateState(emptyList(), UIProduct.EMPTY, false)
    }
}
