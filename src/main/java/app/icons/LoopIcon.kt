/*
 * Builds and caches a 16×16 loop icon, exposed as the extension property Loop on Icons2. The
 * file-private cachedIcon is returned when set; otherwise ImageVector.Builder draws two filled
 * paths, and also stores the result. Each path is one closed band 1 unit wide, with rounded
 * corners, a rounded tail and an arrowhead. The first runs along the top and left with its
 * arrowhead at the top pointing right. The second runs along the right and bottom with its
 * arrowhead at the bottom pointing left, so together they read as a clockwise loop.
 */
package app.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Cache for the built icon, null until the first read; file-private, so it is separate from caches
 * of the same name in other icon files.
 */
private var cachedIcon: ImageVector? = null

public val Icons2.Loop: ImageVector
    get() {
        val icon = cachedIcon
        if (icon != null) {
            return icon
        }
        return ImageVector.Builder(
            name = "Loop",
            defaultWidth = 16.dp,
            defaultHeight = 16.dp,
            viewportWidth = 16f,
            viewportHeight = 16f
        ).apply {
            // Top-left arrow, traced as one closed outline so NonZero fills it with no holes. It
            // starts at the arrowhead tip, follows the band's inner edge, then returns along the
            // outer edge. Stroke is null, so the stroke settings have no effect.
            path(
                fill = SolidColor(Color(0xFF37608C)),
                stroke = null,
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.NonZero
            ) {
                // Tip at (8.5, 3.5), midway across the shaft, which lies between y 3 and y 4.
                moveTo(8.5f, 3.5f)
                curveTo(8.499f, 3.599f, 8.472f, 3.696f, 8.42f, 3.78f)
                // Lower edge of the arrowhead, which rounds a barb near (5.88, 6.15) before
                // rejoining the shaft at (6.79, 4).
                lineTo(6.23f, 6.0f)
                curveTo(6.185f, 6.047f, 6.13f, 6.085f, 6.07f, 6.11f)
                curveTo(6.01f, 6.136f, 5.945f, 6.15f, 5.88f, 6.15f)
                curveTo(5.814f, 6.151f, 5.749f, 6.138f, 5.689f, 6.112f)
                curveTo(5.629f, 6.086f, 5.575f, 6.048f, 5.53f, 6.0f)
                curveTo(5.482f, 5.955f, 5.444f, 5.901f, 5.418f, 5.841f)
                curveTo(5.392f, 5.78f, 5.378f, 5.716f, 5.378f, 5.65f)
                curveTo(5.378f, 5.584f, 5.392f, 5.519f, 5.418f, 5.459f)
                curveTo(5.444f, 5.399f, 5.482f, 5.345f, 5.53f, 5.3f)
                lineTo(6.79f, 4.0f)
                // Inner edge: the shaft underside runs to x 4.5, and a radius-2.5 quarter-round
                // turns down to (2, 6.5). The left side then runs to y 9.5, and a second turn
                // reaches (4.5, 12).
                horizontalLineTo(4.5f)
                curveTo(3.837f, 4.0f, 3.201f, 4.263f, 2.732f, 4.732f)
                curveTo(2.263f, 5.201f, 2.0f, 5.837f, 2.0f, 6.5f)
                verticalLineTo(9.5f)
                curveTo(2.0f, 9.828f, 2.065f, 10.153f, 2.19f, 10.457f)
                curveTo(2.316f, 10.76f, 2.5f, 11.036f, 2.732f, 11.268f)
                curveTo(3.201f, 11.737f, 3.837f, 12.0f, 4.5f, 12.0f)
                // Tail along the bottom ends at x 5.5, capped by a half-round of radius 0.5 that
                // reaches x 6 and comes back at y 13.
                horizontalLineTo(5.5f)
                curveTo(5.633f, 12.0f, 5.76f, 12.053f, 5.854f, 12.146f)
                curveTo(5.947f, 12.24f, 6.0f, 12.367f, 6.0f, 12.5f)
                curveTo(6.0f, 12.633f, 5.947f, 12.76f, 5.854f, 12.854f)
                curveTo(5.76f, 12.947f, 5.633f, 13.0f, 5.5f, 13.0f)
                // Outer edge retraces the same corners with radius 3.5, one unit outside the inner
                // edge, up to the shaft top at y 3.
                horizontalLineTo(4.5f)
                curveTo(3.572f, 13.0f, 2.681f, 12.631f, 2.025f, 11.975f)
                curveTo(1.369f, 11.318f, 1.0f, 10.428f, 1.0f, 9.5f)
                verticalLineTo(6.5f)
                curveTo(1.0f, 5.572f, 1.369f, 4.681f, 2.025f, 4.025f)
                curveTo(2.681f, 3.369f, 3.572f, 3.0f, 4.5f, 3.0f)
                horizontalLineTo(6.79f)
                // Upper edge of the arrowhead rounds a barb near (5.88, 0.878), then runs straight
                // back toward the tip through (8.23, 3.08).
                lineTo(5.53f, 1.73f)
                curveTo(5.482f, 1.685f, 5.444f, 1.631f, 5.418f, 1.571f)
                curveTo(5.392f, 1.51f, 5.378f, 1.446f, 5.378f, 1.38f)
                curveTo(5.378f, 1.314f, 5.392f, 1.25f, 5.418f, 1.189f)
                curveTo(5.444f, 1.129f, 5.482f, 1.075f, 5.53f, 1.03f)
                curveTo(5.575f, 0.982f, 5.629f, 0.944f, 5.689f, 0.918f)
                curveTo(5.749f, 0.892f, 5.814f, 0.878f, 5.88f, 0.878f)
                curveTo(5.946f, 0.878f, 6.01f, 0.892f, 6.071f, 0.918f)
                curveTo(6.131f, 0.944f, 6.185f, 0.982f, 6.23f, 1.03f)
                lineTo(8.23f, 3.08f)
                lineTo(8.31f, 3.16f)
                curveTo(8.413f, 3.246f, 8.481f, 3.367f, 8.5f, 3.5f)
                close()
            }
            // Bottom-right arrow, built like the first path but starting on the outer right edge
            // at x 15.
            path(
                fill = SolidColor(Color(0xFF37608C)),
                stroke = null,
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.NonZero
            ) {
                moveTo(15.0f, 6.5f)
                verticalLineTo(9.5f)
                curveTo(15.0f, 10.428f, 14.631f, 11.318f, 13.975f, 11.975f)
                curveTo(13.318f, 12.631f, 12.428f, 13.0f, 11.5f, 13.0f)
                // Outer bottom edge at y 13 runs to x 9.21. From there the lower arrowhead edge
                // rounds a barb near (10.12, 15.12) and reaches the tip near (7.61, 12.59).
                horizontalLineTo(9.21f)
                lineTo(10.47f, 14.27f)
                curveTo(10.518f, 14.315f, 10.556f, 14.369f, 10.582f, 14.429f)
                curveTo(10.608f, 14.49f, 10.622f, 14.554f, 10.622f, 14.62f)
                curveTo(10.622f, 14.686f, 10.608f, 14.75f, 10.582f, 14.811f)
                curveTo(10.556f, 14.871f, 10.518f, 14.925f, 10.47f, 14.97f)
                curveTo(10.425f, 15.018f, 10.371f, 15.056f, 10.311f, 15.082f)
                curveTo(10.251f, 15.108f, 10.186f, 15.121f, 10.12f, 15.12f)
                curveTo(9.992f, 15.127f, 9.866f, 15.084f, 9.77f, 15.0f)
                lineTo(7.77f, 12.95f)
                lineTo(7.69f, 12.87f)
                curveTo(7.638f, 12.786f, 7.61f, 12.689f, 7.61f, 12.59f)
                curveTo(7.61f, 12.491f, 7.638f, 12.394f, 7.69f, 12.31f)
                // Upper arrowhead edge rounds a barb near (10.12, 9.855) and returns to the shaft
                // at (9.21, 12).
                lineTo(9.77f, 10.0f)
                curveTo(9.816f, 9.954f, 9.871f, 9.918f, 9.931f, 9.893f)
                curveTo(9.991f, 9.868f, 10.055f, 9.855f, 10.12f, 9.855f)
                curveTo(10.185f, 9.855f, 10.249f, 9.868f, 10.309f, 9.893f)
                curveTo(10.37f, 9.918f, 10.424f, 9.954f, 10.47f, 10.0f)
                curveTo(10.516f, 10.046f, 10.552f, 10.101f, 10.577f, 10.161f)
                curveTo(10.602f, 10.221f, 10.615f, 10.285f, 10.615f, 10.35f)
                curveTo(10.615f, 10.415f, 10.602f, 10.479f, 10.577f, 10.539f)
                curveTo(10.552f, 10.599f, 10.516f, 10.654f, 10.47f, 10.7f)
                lineTo(9.21f, 12.0f)
                // Inner edge: the bottom at y 12 runs to x 11.5, and a radius-2.5 turn rises to x
                // 14. The right side then runs up to y 6.5, and a second turn reaches (11.5, 4).
                horizontalLineTo(11.5f)
                curveTo(11.828f, 12.0f, 12.153f, 11.935f, 12.457f, 11.81f)
                curveTo(12.76f, 11.684f, 13.036f, 11.5f, 13.268f, 11.268f)
                curveTo(13.5f, 11.036f, 13.684f, 10.76f, 13.81f, 10.457f)
                curveTo(13.935f, 10.153f, 14.0f, 9.828f, 14.0f, 9.5f)
                verticalLineTo(6.5f)
                curveTo(14.0f, 5.837f, 13.737f, 5.201f, 13.268f, 4.732f)
                curveTo(12.799f, 4.263f, 12.163f, 4.0f, 11.5f, 4.0f)
                // Tail along the top ends at x 10.5 with a radius-0.5 half-round reaching x 10.
                // The outer top edge at y 3 then curves back to the start at (15, 6.5).
                horizontalLineTo(10.5f)
                curveTo(10.367f, 4.0f, 10.24f, 3.947f, 10.146f, 3.854f)
                curveTo(10.053f, 3.76f, 10.0f, 3.633f, 10.0f, 3.5f)
                curveTo(10.0f, 3.367f, 10.053f, 3.24f, 10.146f, 3.146f)
                curveTo(10.24f, 3.053f, 10.367f, 3.0f, 10.5f, 3.0f)
                horizontalLineTo(11.5f)
                curveTo(12.428f, 3.0f, 13.318f, 3.369f, 13.975f, 4.025f)
                curveTo(14.631f, 4.681f, 15.0f, 5.572f, 15.0f, 6.5f)
                close()
            }
        }.build().also { cachedIcon = it }
    }
