package com.sg.norsalor.refactor.presentation.product_exp_date

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.isSpecified

/**
 * Colors of a product's expiry date: the text color of its critical interval and a soft
 * background of it. A date outside every critical interval has an unspecified text color.
 */
data class ExpiryColors(val textColor: Color, val backgroundColor: Color) {
    /** The color the date is drawn with; null when the date is in no critical interval. */
    val color: Color?
        get() = if (textColor.isSpecified) textColor else null
}
