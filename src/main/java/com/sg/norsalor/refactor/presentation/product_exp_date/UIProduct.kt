/*
 * Product fields for the screen header. EMPTY supplies blank text and no secondary code.
 */
package com.sg.norsalor.refactor.presentation.product_exp_date

data class UIProduct(
    val productTitle: String,
    val code: String,
    val secondaryCode: String?,
) {
    companion object {
        val EMPTY = UIProduct(productTitle = "", code = "", secondaryCode = null)
    }
}
