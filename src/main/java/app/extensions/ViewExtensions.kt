package app.extensions

import android.view.View
import androidx.compose.ui.graphics.Color

/**
 * Returns a copy of this color with alpha 0.38, a muted version for disabled elements.
 */
fun Color.withDisabledAlpha() = copy(alpha = 0.38f)

/**
 * GONE also removes the view from layout, unlike INVISIBLE, which keeps its space.
 */
fun View.hide() { visibility = View.GONE }
fun View.show() { visibility = View.VISIBLE }
