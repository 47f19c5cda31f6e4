/*
 * Defines a multi-select icon as an Icons2 extension property: the first read builds a 17 by 16
 * ImageVector from three filled paths and stores it in a file-private Cache, which later reads
 * return directly. The paths stack in order: a hollow rounded square, an L-shaped band suggesting
 * a second card behind it, and a checkmark inside the square. All three share the same opaque
 * solid fill and have no stroke, so their thickness comes from the outlines alone.
 */
package app.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Holds the built vector, or null until the first read; it is file-private, so it does not clash
 * with the Cache in other icon files.
 */
private var Cache: ImageVector? = null

public val Icons2.MultiSelect: ImageVector
    get() {
        if (Cache != null) {
            return Cache!!
        }
        // The viewport is 17 wide, one unit wider than tall, and the default dp size matches it,
        // so the icon keeps its aspect ratio and one path unit maps to one dp.
        Cache = Builder(
            name = "MultiSelect",
            defaultWidth = 17.0.dp,
            defaultHeight = 16.0.dp,
            viewportWidth = 17.0f,
            viewportHeight = 16.0f,
        ).apply {
            // The front square's outer outline spans x 1.5 to 13.5 and y 3 to 15, with corners of
            // radius 1.5, traced clockwise on screen from the bottom-right point (12, 15).
            path(
                fill = SolidColor(Color(0xFF37608C)),
                stroke = null,
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
            ) {
                moveTo(12.0f, 15.0f)
                horizontalLineTo(3.0f)
                curveTo(2.602f, 15.0f, 2.221f, 14.842f, 1.939f, 14.561f)
                curveTo(1.658f, 14.279f, 1.5f, 13.898f, 1.5f, 13.5f)
                verticalLineTo(4.5f)
                curveTo(1.5f, 4.102f, 1.658f, 3.721f, 1.939f, 3.439f)
                curveTo(2.221f, 3.158f, 2.602f, 3.0f, 3.0f, 3.0f)
                horizontalLineTo(12.0f)
                curveTo(12.398f, 3.0f, 12.779f, 3.158f, 13.061f, 3.439f)
                curveTo(13.342f, 3.721f, 13.5f, 4.102f, 13.5f, 4.5f)
                verticalLineTo(13.5f)
                curveTo(13.5f, 13.898f, 13.342f, 14.279f, 13.061f, 14.561f)
                curveTo(12.779f, 14.842f, 12.398f, 15.0f, 12.0f, 15.0f)
                close()
                // The inner outline lies 1 unit inside (x 2.5 to 12.5, y 4 to 14), with corners of
                // radius 0.5, and is traced the opposite way round, so the nonzero fill rule cuts
                // it out and leaves a 1-unit frame.
                moveTo(3.0f, 4.0f)
                curveTo(2.867f, 4.0f, 2.74f, 4.053f, 2.646f, 4.146f)
                curveTo(2.553f, 4.24f, 2.5f, 4.367f, 2.5f, 4.5f)
                verticalLineTo(13.5f)
                curveTo(2.5f, 13.633f, 2.553f, 13.76f, 2.646f, 13.854f)
                curveTo(2.74f, 13.947f, 2.867f, 14.0f, 3.0f, 14.0f)
                horizontalLineTo(12.0f)
                curveTo(12.133f, 14.0f, 12.26f, 13.947f, 12.354f, 13.854f)
                curveTo(12.447f, 13.76f, 12.5f, 13.633f, 12.5f, 13.5f)
                verticalLineTo(4.5f)
                curveTo(12.5f, 4.367f, 12.447f, 4.24f, 12.354f, 4.146f)
                curveTo(12.26f, 4.053f, 12.133f, 4.0f, 12.0f, 4.0f)
                horizontalLineTo(3.0f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFF37608C)),
                stroke = null,
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
            ) {
                // The back card edge is one closed band 1 unit wide. It runs from a round cap
                // centered at (15, 13.5) up the right side (x 14.5 to 15.5), around a top-right
                // corner, and left along the top (y 1 to 2) to a round cap centered at (4, 1.5).
                // It sits 1 unit above and to the right of the square's outer edge, leaving a
                // 1-unit gap on both sides.
                moveTo(15.0f, 14.0f)
                curveTo(14.867f, 14.0f, 14.74f, 13.947f, 14.646f, 13.854f)
                curveTo(14.553f, 13.76f, 14.5f, 13.633f, 14.5f, 13.5f)
                verticalLineTo(3.5f)
                curveTo(14.5f, 3.102f, 14.342f, 2.721f, 14.061f, 2.439f)
                curveTo(13.779f, 2.158f, 13.398f, 2.0f, 13.0f, 2.0f)
                horizontalLineTo(4.0f)
                curveTo(3.867f, 2.0f, 3.74f, 1.947f, 3.646f, 1.854f)
                curveTo(3.553f, 1.76f, 3.5f, 1.633f, 3.5f, 1.5f)
                curveTo(3.5f, 1.367f, 3.553f, 1.24f, 3.646f, 1.146f)
                curveTo(3.74f, 1.053f, 3.867f, 1.0f, 4.0f, 1.0f)
                horizontalLineTo(13.0f)
                curveTo(13.663f, 1.0f, 14.299f, 1.263f, 14.768f, 1.732f)
                curveTo(15.237f, 2.201f, 15.5f, 2.837f, 15.5f, 3.5f)
                verticalLineTo(13.5f)
                curveTo(15.5f, 13.633f, 15.447f, 13.76f, 15.354f, 13.854f)
                curveTo(15.26f, 13.947f, 15.133f, 14.0f, 15.0f, 14.0f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFF37608C)),
                stroke = null,
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
            ) {
                // The checkmark has its bottom vertex at (5.99, 12.21). The short arm rises left
                // to a round cap centered near (3.99, 9.5), the path returns to the inner vertex
                // (5.99, 10.79), and the long arm runs up right to a cap centered near (10.99,
                // 6.5) before closing. The 1.42 vertical gap between the two vertices gives arms
                // about 1 unit thick across their 45-degree slope.
                moveTo(5.99f, 12.21f)
                lineTo(3.64f, 9.85f)
                curveTo(3.547f, 9.757f, 3.495f, 9.631f, 3.495f, 9.5f)
                curveTo(3.495f, 9.369f, 3.547f, 9.243f, 3.64f, 9.15f)
                curveTo(3.733f, 9.057f, 3.859f, 9.005f, 3.99f, 9.005f)
                curveTo(4.121f, 9.005f, 4.247f, 9.057f, 4.34f, 9.15f)
                lineTo(5.99f, 10.79f)
                lineTo(10.64f, 6.15f)
                curveTo(10.733f, 6.057f, 10.859f, 6.005f, 10.99f, 6.005f)
                curveTo(11.121f, 6.005f, 11.247f, 6.057f, 11.34f, 6.15f)
                curveTo(11.433f, 6.243f, 11.485f, 6.369f, 11.485f, 6.5f)
                curveTo(11.485f, 6.631f, 11.433f, 6.757f, 11.34f, 6.85f)
                lineTo(5.99f, 12.21f)
                close()
            }
        }.build()

        return Cache!!
    }
