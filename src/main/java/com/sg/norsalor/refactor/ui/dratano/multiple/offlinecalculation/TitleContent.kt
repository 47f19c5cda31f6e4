/*
 * Shows a title string through priceText with its own pair of fixed ARGB colors, in the same way
 * as HeadingContent.
 */
package com.sg.norsalor.refactor.ui.dratano.multiple.offlinecalculation

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import app.orderitem.priceText
class TitleContent(
    private val title: String
) {
    /**
     * Draws the title text.
     */
    @Composable
    fun drawTitle() {
        priceText(
            title,
            Color(0xFFDBFBDA),
            Color(0xFF0C6E21)
        )
    }
}
