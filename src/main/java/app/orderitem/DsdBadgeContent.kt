/*
 * Holds a row-scoped composable lambda that draws the DsdBadgeText badge label.
 */
package app.orderitem

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

object DsdBadgeContent {
    val badgeContent: @Composable RowScope.() -> Unit = {
        with(DsdBadgeText) { Content() }
    }
}
