/*
 * Shows a heading string by passing it to priceText with two fixed ARGB colors; TitleContent does
 * the same with another pair.
 */
package com.sg.norsalor.refactor.ui.dratano.multiple.offlinecalculation

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import app.orderitem.priceText
class HeadingContent(
    private val heading: String
) {
    /**
     * Draws the heading section.
     */
    @Composable
    fun drawHeading() {
        priceText(
            heading,
            Color(0xFFD7F9FF),
            Color(0xFF015284)
        )
    }
}
