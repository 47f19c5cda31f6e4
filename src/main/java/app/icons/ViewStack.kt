/*
 * Builds a 16 by 16 vector icon of three stacked rounded-rectangle outlines on first access and
 * keeps it in a file-private cache, so later reads of `Icons2.ViewStack` return the same
 * `ImageVector`. Every path uses one solid fill. Each path pairs an outer rounded rectangle with
 * an inner one wound the opposite way, which leaves a 1-unit outline.
 */
package app.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Null until the first read of the getter; after that it holds the built icon, and nothing in this
 * file resets it.
 */
private var _viewStack: ImageVector? = null

val Icons2.ViewStack: ImageVector
    get() {
        // Returns the cached vector without rebuilding the three paths.
        if (_viewStack != null) {
            return _viewStack!!
        }
        _viewStack = ImageVector.Builder(
            name = "ViewStack",
            defaultWidth = 16.dp,
            defaultHeight = 16.dp,
            viewportWidth = 16f,
            viewportHeight = 16f
        ).apply {
            // Top row: the outer rectangle spans x 1 to 15 and y 1 to 5 with corner radius 1.5.
            // The control offset 0.83 (1.5 times about 0.552, the usual cubic circle factor) puts
            // the control points at 1.67 and 14.33.
            path(fill = SolidColor(Color(0xFF37608C))) {
                moveTo(13.5f, 5f)
                horizontalLineTo(2.5f)
                curveTo(1.67f, 5f, 1f, 4.33f, 1f, 3.5f)
                verticalLineTo(2.5f)
                curveTo(1f, 1.67f, 1.67f, 1f, 2.5f, 1f)
                horizontalLineTo(13.5f)
                curveTo(14.33f, 1f, 15f, 1.67f, 15f, 2.5f)
                verticalLineTo(3.5f)
                curveTo(15f, 4.33f, 14.33f, 5f, 13.5f, 5f)
                close()
                // Inner rectangle inset by 1 on every side (x 2 to 14, y 2 to 4) with corner
                // radius 0.5. It is traced opposite to the outer one, so the non-zero fill leaves
                // the middle empty.
                moveTo(2.5f, 2f)
                curveTo(2.22f, 2f, 2f, 2.22f, 2f, 2.5f)
                verticalLineTo(3.5f)
                curveTo(2f, 3.78f, 2.22f, 4f, 2.5f, 4f)
                horizontalLineTo(13.5f)
                curveTo(13.78f, 4f, 14f, 3.78f, 14f, 3.5f)
                verticalLineTo(2.5f)
                curveTo(14f, 2.22f, 13.78f, 2f, 13.5f, 2f)
                horizontalLineTo(2.5f)
                close()
            }
            // Middle row: the same shape moved down 5 units to y 6 to 10, leaving a 1-unit gap
            // below the top row.
            path(fill = SolidColor(Color(0xFF37608C))) {
                moveTo(13.5f, 10f)
                horizontalLineTo(2.5f)
                curveTo(1.67f, 10f, 1f, 9.33f, 1f, 8.5f)
                verticalLineTo(7.5f)
                curveTo(1f, 6.67f, 1.67f, 6f, 2.5f, 6f)
                horizontalLineTo(13.5f)
                curveTo(14.33f, 6f, 15f, 6.67f, 15f, 7.5f)
                verticalLineTo(8.5f)
                curveTo(15f, 9.33f, 14.33f, 10f, 13.5f, 10f)
                close()
                moveTo(2.5f, 7f)
                curveTo(2.22f, 7f, 2f, 7.22f, 2f, 7.5f)
                verticalLineTo(8.5f)
                curveTo(2f, 8.78f, 2.22f, 9f, 2.5f, 9f)
                horizontalLineTo(13.5f)
                curveTo(13.78f, 9f, 14f, 8.78f, 14f, 8.5f)
                verticalLineTo(7.5f)
                curveTo(14f, 7.22f, 13.78f, 7f, 13.5f, 7f)
                horizontalLineTo(2.5f)
                close()
            }
            // Bottom row: moved down another 5 units to y 11 to 15, so it reaches the bottom edge
            // of the 16-unit viewport with a 1-unit margin.
            path(fill = SolidColor(Color(0xFF37608C))) {
                moveTo(13.5f, 15f)
                horizontalLineTo(2.5f)
                curveTo(1.67f, 15f, 1f, 14.33f, 1f, 13.5f)
                verticalLineTo(12.5f)
                curveTo(1f, 11.67f, 1.67f, 11f, 2.5f, 11f)
                horizontalLineTo(13.5f)
                curveTo(14.33f, 11f, 15f, 11.67f, 15f, 12.5f)
                verticalLineTo(13.5f)
                curveTo(15f, 14.33f, 14.33f, 15f, 13.5f, 15f)
                close()
                moveTo(2.5f, 12f)
                curveTo(2.22f, 12f, 2f, 12.22f, 2f, 12.5f)
                verticalLineTo(13.5f)
                curveTo(2f, 13.78f, 2.22f, 14f, 2.5f, 14f)
                horizontalLineTo(13.5f)
                curveTo(13.78f, 14f, 14f, 13.78f, 14f, 13.5f)
                verticalLineTo(12.5f)
                curveTo(14f, 12.22f, 13.78f, 12f, 13.5f, 12f)
                horizontalLineTo(2.5f)
                close()
            }
        }.build()

        // Safe to assert non-null here because the builder result was just stored in the cache.
        return _viewStack!!
    }
