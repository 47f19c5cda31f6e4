/*
 * Draws thick dividers tinted from an Android color resource by wrapping a Material 3 divider in a
 * Box. The horizontal one spans the parent's width, and the vertical one fills its height inside a
 * fixed-width strip.
 */
package app.orderitem

import androidx.annotation.ColorRes
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun coloredHorizontalDivider(
    @ColorRes colorRes: Int,
    modifier: Modifier = Modifier,
    thickness: Dp = 8.dp
) {
    // The caller's modifier comes before fillMaxWidth. The Box's height follows the divider, so
    // thickness sets it, 8dp by default.
    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopCenter
    ) {
        HorizontalDivider(
            thickness = thickness,
            color = colorResource(id = colorRes)
        )
    }
}

@Composable
fun coloredVerticalDivider(
    @ColorRes colorRes: Int,
    modifier: Modifier = Modifier,
    thickness: Dp = 8.dp
) {
    // The strip stays 16dp wide whatever the thickness. With the default 8dp, the line fills the
    // start half and leaves 8dp empty after it.
    Box(
        modifier = modifier
            .fillMaxHeight() // Fill the parent height
            .width(16.dp),  // Set the width of the box
        contentAlignment = Alignment.CenterStart // Align divider to the center start
    ) {
        VerticalDivider(
            thickness = thickness,
            color = colorResource(id = colorRes)
        )
    }
}
