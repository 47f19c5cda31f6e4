/*
 * Builds a 14 by 14 vector icon of four white rounded-square rings in a two-by-two grid on first
 * use, and keeps it in a file-private cache so later reads reuse it. The getter checks the cache
 * first. On a miss it chains four path calls on one ImageVector.Builder, builds the result and
 * stores it before returning. Each ring is an outer 6 by 6 rounded square with a 1.5 corner radius
 * and an inner 4 by 4 one with a 0.5 radius, traced in opposite directions so the inner one
 * becomes a hole. The squares start at 0 and 8 on each axis, leaving a 2-unit gap between them.
 */
package app.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.DefaultFillType
import androidx.compose.ui.graphics.vector.DefaultStrokeLineCap
import androidx.compose.ui.graphics.vector.DefaultStrokeLineJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Holds the built icon. It is null until the first read of Multi_Image_Mode; the getter below then
 * sets it and afterwards only reads it.
 */
private var cachedIcon: ImageVector? = null

/**
 * This getter runs on every read of the property but builds the vector only while cachedIcon is
 * null, so later reads return the same ImageVector instance.
 */
val Icons2.Multi_Image_Mode: ImageVector
    get() {
        // Returns the cached value early; without this check all four paths would be rebuilt on
        // every access.
        cachedIcon?.let { return it }
        // The default size equals the viewport, so one path unit maps to one dp at the default
        // 14dp size, and a larger drawing size scales all coordinates evenly. All four paths use
        // an opaque white fill, no stroke and the default fill type, which is non-zero winding.
        // The holes depend on that rule together with the direction each loop is traced.
        val icon = ImageVector.Builder(
            name = "Vector",
            defaultWidth = 14.0.dp,
            defaultHeight = 14.0.dp,
            viewportWidth = 14.0f,
            viewportHeight = 14.0f
        ).path(
            fill = SolidColor(Color(0xFFFFFFFF)),
            stroke = null,
            strokeLineWidth = 0.0f,
            strokeLineCap = DefaultStrokeLineCap,
            strokeLineJoin = DefaultStrokeLineJoin,
            strokeLineMiter = 4.0f,
            pathFillType = DefaultFillType
        ) {
            // Outer edge of the top-left ring. It starts at the right end of the top edge and runs
            // left to x 1.5 before rounding the corner into the left edge. With y pointing down,
            // this outline goes counterclockwise on screen.
            moveTo(4.5f, 0.0f)
            horizontalLineTo(1.5f)
            // Each 1.5-radius corner is split into four cubic segments. This corner, for example,
            // goes from (1.5, 0) to (0, 1.5) through (0.926, 0.114), (0.439, 0.439) and (0.114,
            // 0.926). The -0.0f values compare equal to 0.0f and plot at the same spot.
            curveTo(1.303f, -0.0f, 1.108f, 0.038f, 0.926f, 0.114f)
            curveTo(0.744f, 0.189f, 0.578f, 0.299f, 0.439f, 0.439f)
            curveTo(0.299f, 0.578f, 0.189f, 0.744f, 0.114f, 0.926f)
            curveTo(0.038f, 1.108f, -0.0f, 1.303f, 0.0f, 1.5f)
            // Straight left edge from y 1.5 down to y 4.5, between the two left corners.
            verticalLineTo(4.5f)
            curveTo(-0.0f, 4.697f, 0.038f, 4.892f, 0.114f, 5.074f)
            curveTo(0.189f, 5.256f, 0.299f, 5.422f, 0.439f, 5.561f)
            curveTo(0.578f, 5.701f, 0.744f, 5.811f, 0.926f, 5.886f)
            curveTo(1.108f, 5.962f, 1.303f, 6.0f, 1.5f, 6.0f)
            horizontalLineTo(4.5f)
            curveTo(4.697f, 6.0f, 4.892f, 5.962f, 5.074f, 5.886f)
            curveTo(5.256f, 5.811f, 5.422f, 5.701f, 5.561f, 5.561f)
            curveTo(5.701f, 5.422f, 5.811f, 5.256f, 5.886f, 5.074f)
            curveTo(5.962f, 4.892f, 6.0f, 4.697f, 6.0f, 4.5f)
            verticalLineTo(1.5f)
            curveTo(6.0f, 1.303f, 5.962f, 1.108f, 5.886f, 0.926f)
            curveTo(5.811f, 0.744f, 5.701f, 0.578f, 5.561f, 0.439f)
            curveTo(5.422f, 0.299f, 5.256f, 0.189f, 5.074f, 0.114f)
            curveTo(4.892f, 0.038f, 4.697f, -0.0f, 4.5f, 0.0f)
            // close() returns to (4.5, 0) and ends the outer subpath before the inner one starts.
            close()
            // Inner edge, inset by 1 on every side so the ring is 1 unit thick: a rounded square
            // from 1 to 5 with 0.5-radius corners.
            moveTo(5.0f, 4.5f)
            // This loop is traced bottom-right, bottom-left, top-left, top-right, which is
            // clockwise on screen and opposite to the outer loop. Under non-zero winding, a point
            // inside both loops, such as (3, 3), scores +1 and -1 for a total of 0, so it stays
            // unfilled. A point like (0.5, 3) lies only inside the outer loop and is filled.
            curveTo(5.001f, 4.566f, 4.988f, 4.631f, 4.963f, 4.692f)
            curveTo(4.938f, 4.753f, 4.902f, 4.808f, 4.855f, 4.855f)
            curveTo(4.808f, 4.902f, 4.753f, 4.938f, 4.692f, 4.963f)
            curveTo(4.631f, 4.988f, 4.566f, 5.001f, 4.5f, 5.0f)
            // Bottom inner edge at y 5, running left from x 4.5 to x 1.5.
            horizontalLineTo(1.5f)
            curveTo(1.434f, 5.001f, 1.369f, 4.988f, 1.308f, 4.963f)
            curveTo(1.247f, 4.938f, 1.192f, 4.902f, 1.145f, 4.855f)
            curveTo(1.098f, 4.808f, 1.062f, 4.753f, 1.037f, 4.692f)
            curveTo(1.012f, 4.631f, 0.999f, 4.566f, 1.0f, 4.5f)
            verticalLineTo(1.5f)
            curveTo(0.999f, 1.434f, 1.012f, 1.369f, 1.037f, 1.308f)
            curveTo(1.062f, 1.247f, 1.098f, 1.192f, 1.145f, 1.145f)
            curveTo(1.192f, 1.098f, 1.247f, 1.062f, 1.308f, 1.037f)
            curveTo(1.369f, 1.012f, 1.434f, 0.999f, 1.5f, 1.0f)
            horizontalLineTo(4.5f)
            curveTo(4.566f, 0.999f, 4.631f, 1.012f, 4.692f, 1.037f)
            curveTo(4.753f, 1.062f, 4.808f, 1.098f, 4.855f, 1.145f)
            curveTo(4.902f, 1.192f, 4.938f, 1.247f, 4.963f, 1.308f)
            curveTo(4.988f, 1.369f, 5.001f, 1.434f, 5.0f, 1.5f)
            verticalLineTo(4.5f)
            // Closing the inner subpath completes the top-left ring; the next path call starts a
            // separate path with the same fill settings.
            close()
        }.path(
            fill = SolidColor(Color(0xFFFFFFFF)),
            stroke = null,
            strokeLineWidth = 0.0f,
            strokeLineCap = DefaultStrokeLineCap,
            strokeLineJoin = DefaultStrokeLineJoin,
            strokeLineMiter = 4.0f,
            pathFillType = DefaultFillType
        ) {
            // Bottom-left ring: the same two loops as the first path, shifted down by 8, so the
            // outer square spans y 8 to 14 and the inner one y 9 to 13.
            moveTo(4.5f, 8.0f)
            horizontalLineTo(1.5f)
            curveTo(1.303f, 8.0f, 1.108f, 8.038f, 0.926f, 8.114f)
            curveTo(0.744f, 8.189f, 0.578f, 8.299f, 0.439f, 8.439f)
            curveTo(0.299f, 8.578f, 0.189f, 8.744f, 0.114f, 8.926f)
            curveTo(0.038f, 9.108f, -0.0f, 9.303f, 0.0f, 9.5f)
            verticalLineTo(12.5f)
            curveTo(-0.0f, 12.697f, 0.038f, 12.892f, 0.114f, 13.074f)
            curveTo(0.189f, 13.256f, 0.299f, 13.422f, 0.439f, 13.561f)
            curveTo(0.578f, 13.701f, 0.744f, 13.811f, 0.926f, 13.886f)
            curveTo(1.108f, 13.962f, 1.303f, 14.0f, 1.5f, 14.0f)
            horizontalLineTo(4.5f)
            curveTo(4.697f, 14.0f, 4.892f, 13.962f, 5.074f, 13.886f)
            curveTo(5.256f, 13.811f, 5.422f, 13.701f, 5.561f, 13.561f)
            curveTo(5.701f, 13.422f, 5.811f, 13.256f, 5.886f, 13.074f)
            curveTo(5.962f, 12.892f, 6.0f, 12.697f, 6.0f, 12.5f)
            verticalLineTo(9.5f)
            curveTo(6.0f, 9.303f, 5.962f, 9.108f, 5.886f, 8.926f)
            curveTo(5.811f, 8.744f, 5.701f, 8.578f, 5.561f, 8.439f)
            curveTo(5.422f, 8.299f, 5.256f, 8.189f, 5.074f, 8.114f)
            curveTo(4.892f, 8.038f, 4.697f, 8.0f, 4.5f, 8.0f)
            close()
            // Inner loop of the bottom-left ring, again traced opposite to its outer loop so the
            // centre stays empty.
            moveTo(5.0f, 12.5f)
            curveTo(5.001f, 12.566f, 4.988f, 12.631f, 4.963f, 12.692f)
            curveTo(4.938f, 12.753f, 4.902f, 12.808f, 4.855f, 12.855f)
            curveTo(4.808f, 12.902f, 4.753f, 12.938f, 4.692f, 12.963f)
            curveTo(4.631f, 12.988f, 4.566f, 13.001f, 4.5f, 13.0f)
            horizontalLineTo(1.5f)
            curveTo(1.434f, 13.001f, 1.369f, 12.988f, 1.308f, 12.963f)
            curveTo(1.247f, 12.938f, 1.192f, 12.902f, 1.145f, 12.855f)
            curveTo(1.098f, 12.808f, 1.062f, 12.753f, 1.037f, 12.692f)
            curveTo(1.012f, 12.631f, 0.999f, 12.566f, 1.0f, 12.5f)
            verticalLineTo(9.5f)
            curveTo(0.999f, 9.434f, 1.012f, 9.369f, 1.037f, 9.308f)
            curveTo(1.062f, 9.247f, 1.098f, 9.192f, 1.145f, 9.145f)
            curveTo(1.192f, 9.098f, 1.247f, 9.062f, 1.308f, 9.037f)
            curveTo(1.369f, 9.012f, 1.434f, 8.999f, 1.5f, 9.0f)
            horizontalLineTo(4.5f)
            curveTo(4.566f, 8.999f, 4.631f, 9.012f, 4.692f, 9.037f)
            curveTo(4.753f, 9.062f, 4.808f, 9.098f, 4.855f, 9.145f)
            curveTo(4.902f, 9.192f, 4.938f, 9.247f, 4.963f, 9.308f)
            curveTo(4.988f, 9.369f, 5.001f, 9.434f, 5.0f, 9.5f)
            verticalLineTo(12.5f)
            close()
        }.path(
            fill = SolidColor(Color(0xFFFFFFFF)),
            stroke = null,
            strokeLineWidth = 0.0f,
            strokeLineCap = DefaultStrokeLineCap,
            strokeLineJoin = DefaultStrokeLineJoin,
            strokeLineMiter = 4.0f,
            pathFillType = DefaultFillType
        ) {
            // Bottom-right ring: the first path's shape shifted by 8 on both axes, so the outer
            // square spans 8 to 14 in x and y.
            moveTo(12.5f, 8.0f)
            horizontalLineTo(9.5f)
            curveTo(9.303f, 8.0f, 9.108f, 8.038f, 8.926f, 8.114f)
            curveTo(8.744f, 8.189f, 8.578f, 8.299f, 8.439f, 8.439f)
            curveTo(8.299f, 8.578f, 8.189f, 8.744f, 8.114f, 8.926f)
            curveTo(8.038f, 9.108f, 8.0f, 9.303f, 8.0f, 9.5f)
            verticalLineTo(12.5f)
            curveTo(8.0f, 12.697f, 8.038f, 12.892f, 8.114f, 13.074f)
            curveTo(8.189f, 13.256f, 8.299f, 13.422f, 8.439f, 13.561f)
            curveTo(8.578f, 13.701f, 8.744f, 13.811f, 8.926f, 13.886f)
            curveTo(9.108f, 13.962f, 9.303f, 14.0f, 9.5f, 14.0f)
            horizontalLineTo(12.5f)
            curveTo(12.697f, 14.0f, 12.892f, 13.962f, 13.074f, 13.886f)
            curveTo(13.256f, 13.811f, 13.422f, 13.701f, 13.561f, 13.561f)
            curveTo(13.701f, 13.422f, 13.811f, 13.256f, 13.886f, 13.074f)
            curveTo(13.962f, 12.892f, 14.0f, 12.697f, 14.0f, 12.5f)
            verticalLineTo(9.5f)
            curveTo(14.0f, 9.303f, 13.962f, 9.108f, 13.886f, 8.926f)
            curveTo(13.811f, 8.744f, 13.701f, 8.578f, 13.561f, 8.439f)
            curveTo(13.422f, 8.299f, 13.256f, 8.189f, 13.074f, 8.114f)
            curveTo(12.892f, 8.038f, 12.697f, 8.0f, 12.5f, 8.0f)
            close()
            // Inner loop of the bottom-right ring, spanning 9 to 13 on both axes, traced in the
            // reversed direction that makes the hole.
            moveTo(13.0f, 12.5f)
            curveTo(13.001f, 12.566f, 12.988f, 12.631f, 12.963f, 12.692f)
            curveTo(12.938f, 12.753f, 12.902f, 12.808f, 12.855f, 12.855f)
            curveTo(12.808f, 12.902f, 12.753f, 12.938f, 12.692f, 12.963f)
            curveTo(12.631f, 12.988f, 12.566f, 13.001f, 12.5f, 13.0f)
            horizontalLineTo(9.5f)
            curveTo(9.434f, 13.001f, 9.369f, 12.988f, 9.308f, 12.963f)
            curveTo(9.247f, 12.938f, 9.192f, 12.902f, 9.145f, 12.855f)
            curveTo(9.098f, 12.808f, 9.062f, 12.753f, 9.037f, 12.692f)
            curveTo(9.012f, 12.631f, 8.999f, 12.566f, 9.0f, 12.5f)
            verticalLineTo(9.5f)
            curveTo(8.999f, 9.434f, 9.012f, 9.369f, 9.037f, 9.308f)
            curveTo(9.062f, 9.247f, 9.098f, 9.192f, 9.145f, 9.145f)
            curveTo(9.192f, 9.098f, 9.247f, 9.062f, 9.308f, 9.037f)
            curveTo(9.369f, 9.012f, 9.434f, 8.999f, 9.5f, 9.0f)
            horizontalLineTo(12.5f)
            curveTo(12.566f, 8.999f, 12.631f, 9.012f, 12.692f, 9.037f)
            curveTo(12.753f, 9.062f, 12.809f, 9.098f, 12.855f, 9.145f)
            curveTo(12.902f, 9.192f, 12.938f, 9.247f, 12.963f, 9.308f)
            curveTo(12.988f, 9.369f, 13.001f, 9.434f, 13.0f, 9.5f)
            verticalLineTo(12.5f)
            close()
        }.path(
            fill = SolidColor(Color(0xFFFFFFFF)),
            stroke = null,
            strokeLineWidth = 0.0f,
            strokeLineCap = DefaultStrokeLineCap,
            strokeLineJoin = DefaultStrokeLineJoin,
            strokeLineMiter = 4.0f,
            pathFillType = DefaultFillType
        ) {
            // Top-right ring: the first path shifted right by 8, with the outer square at x 8 to
            // 14 and y 0 to 6, completing the two-by-two grid.
            moveTo(12.5f, 0.0f)
            horizontalLineTo(9.5f)
            curveTo(9.303f, -0.0f, 9.108f, 0.038f, 8.926f, 0.114f)
            curveTo(8.744f, 0.189f, 8.578f, 0.299f, 8.439f, 0.439f)
            curveTo(8.299f, 0.578f, 8.189f, 0.744f, 8.114f, 0.926f)
            curveTo(8.038f, 1.108f, 8.0f, 1.303f, 8.0f, 1.5f)
            verticalLineTo(4.5f)
            curveTo(8.0f, 4.697f, 8.038f, 4.892f, 8.114f, 5.074f)
            curveTo(8.189f, 5.256f, 8.299f, 5.422f, 8.439f, 5.561f)
            curveTo(8.578f, 5.701f, 8.744f, 5.811f, 8.926f, 5.886f)
            curveTo(9.108f, 5.962f, 9.303f, 6.0f, 9.5f, 6.0f)
            horizontalLineTo(12.5f)
            curveTo(12.697f, 6.0f, 12.892f, 5.962f, 13.074f, 5.886f)
            curveTo(13.256f, 5.811f, 13.422f, 5.701f, 13.561f, 5.561f)
            curveTo(13.701f, 5.422f, 13.811f, 5.256f, 13.886f, 5.074f)
            curveTo(13.962f, 4.892f, 14.0f, 4.697f, 14.0f, 4.5f)
            verticalLineTo(1.5f)
            curveTo(14.0f, 1.303f, 13.962f, 1.108f, 13.886f, 0.926f)
            curveTo(13.811f, 0.744f, 13.701f, 0.578f, 13.561f, 0.439f)
            curveTo(13.422f, 0.299f, 13.256f, 0.189f, 13.074f, 0.114f)
            curveTo(12.892f, 0.038f, 12.697f, -0.0f, 12.5f, 0.0f)
            close()
            // Inner loop of the top-right ring, at x 9 to 13 and y 1 to 5, reversed as in the
            // other rings.
            moveTo(13.0f, 4.5f)
            curveTo(13.001f, 4.566f, 12.988f, 4.631f, 12.963f, 4.692f)
            curveTo(12.938f, 4.753f, 12.902f, 4.808f, 12.855f, 4.855f)
            curveTo(12.808f, 4.902f, 12.753f, 4.938f, 12.692f, 4.963f)
            curveTo(12.631f, 4.988f, 12.566f, 5.001f, 12.5f, 5.0f)
            horizontalLineTo(9.5f)
            curveTo(9.434f, 5.001f, 9.369f, 4.988f, 9.308f, 4.963f)
            curveTo(9.247f, 4.938f, 9.192f, 4.902f, 9.145f, 4.855f)
            curveTo(9.098f, 4.808f, 9.062f, 4.753f, 9.037f, 4.692f)
            curveTo(9.012f, 4.631f, 8.999f, 4.566f, 9.0f, 4.5f)
            verticalLineTo(1.5f)
            curveTo(8.999f, 1.434f, 9.012f, 1.369f, 9.037f, 1.308f)
            curveTo(9.062f, 1.247f, 9.098f, 1.192f, 9.145f, 1.145f)
            curveTo(9.192f, 1.098f, 9.247f, 1.062f, 9.308f, 1.037f)
            curveTo(9.369f, 1.012f, 9.434f, 0.999f, 9.5f, 1.0f)
            horizontalLineTo(12.5f)
            curveTo(12.566f, 0.999f, 12.631f, 1.012f, 12.692f, 1.037f)
            curveTo(12.753f, 1.062f, 12.809f, 1.098f, 12.855f, 1.145f)
            curveTo(12.902f, 1.192f, 12.938f, 1.247f, 12.963f, 1.308f)
            curveTo(12.988f, 1.369f, 13.001f, 1.434f, 13.0f, 1.5f)
            verticalLineTo(4.5f)
            close()
        }.build()
        // The icon is stored before returning so that the next read of the property hits the early
        // return and skips the build.
        cachedIcon = icon
        return icon
    }
