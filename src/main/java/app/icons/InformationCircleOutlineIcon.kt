/*
 * Builds and caches a 16×16 information-circle vector icon, exposed as the extension property
 * InformationCircleOutline on Icons2. The getter first checks the file-private cachedIcon. Only
 * when that is null does it run ImageVector.Builder to lay out one group of three filled paths: a
 * ring, a dot and a vertical bar. The result is stored through also, so later reads return that
 * same instance instead of rebuilding the paths. The 16-unit viewport matches the 16.dp default
 * size, so one viewport unit is one dp at default size.
 */
package app.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Holds the icon after its first build and stays null until then; being private to this file, it
 * does not clash with the same name in other icon files.
 */
private var cachedIcon: ImageVector? = null

public val Icons2.InformationCircleOutline: ImageVector
    get() {
        // Copying the field into a local lets the null check smart-cast, and the value returned is
        // the one that was checked.
        val icon = cachedIcon
        if (icon != null) {
            return icon
        }
        return ImageVector.Builder(
            name = "InformationCircleOutline",
            defaultWidth = 16.dp,
            defaultHeight = 16.dp,
            viewportWidth = 16f,
            viewportHeight = 16f
        ).apply {
            // A plain group with no transform, so each path's coordinates are used as written in
            // the viewport.
            group {
                // Outer ring; stroke is null, so only the fill is drawn and the stroke cap, join
                // and miter values do not change the result.
                path(
                    fill = SolidColor(Color(0xFF37608C)),
                    stroke = null,
                    strokeLineWidth = 0.0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.NonZero
                ) {
                    // The first subpath traces a circle of radius 8 centred at (8, 8), going from
                    // the top through the left, bottom and right. The second traces radius 7 in
                    // the opposite direction. Under NonZero their windings cancel inside radius 7,
                    // so only a band 1 unit wide stays filled.
                    moveTo(8.0f, 0.0f)
                    curveTo(6.418f, 0.0f, 4.871f, 0.469f, 3.555f, 1.348f)
                    curveTo(2.24f, 2.227f, 1.214f, 3.477f, 0.609f, 4.939f)
                    curveTo(0.003f, 6.4f, -0.155f, 8.009f, 0.154f, 9.561f)
                    curveTo(0.462f, 11.113f, 1.224f, 12.538f, 2.343f, 13.657f)
                    curveTo(3.462f, 14.776f, 4.887f, 15.538f, 6.439f, 15.846f)
                    curveTo(7.991f, 16.155f, 9.6f, 15.997f, 11.061f, 15.391f)
                    curveTo(12.523f, 14.785f, 13.773f, 13.76f, 14.652f, 12.445f)
                    curveTo(15.531f, 11.129f, 16.0f, 9.582f, 16.0f, 8.0f)
                    curveTo(15.997f, 5.879f, 15.153f, 3.846f, 13.654f, 2.346f)
                    curveTo(12.154f, 0.847f, 10.121f, 0.003f, 8.0f, 0.0f)
                    close()
                    moveTo(8.0f, 15.0f)
                    curveTo(6.616f, 15.0f, 5.262f, 14.59f, 4.111f, 13.82f)
                    curveTo(2.96f, 13.051f, 2.063f, 11.958f, 1.533f, 10.679f)
                    curveTo(1.003f, 9.4f, 0.864f, 7.992f, 1.135f, 6.634f)
                    curveTo(1.405f, 5.277f, 2.071f, 4.029f, 3.05f, 3.05f)
                    curveTo(4.029f, 2.071f, 5.277f, 1.405f, 6.634f, 1.135f)
                    curveTo(7.992f, 0.864f, 9.4f, 1.003f, 10.679f, 1.533f)
                    curveTo(11.958f, 2.063f, 13.051f, 2.96f, 13.82f, 4.111f)
                    curveTo(14.59f, 5.262f, 15.0f, 6.616f, 15.0f, 8.0f)
                    curveTo(14.998f, 9.856f, 14.26f, 11.635f, 12.948f, 12.948f)
                    curveTo(11.635f, 14.26f, 9.856f, 14.998f, 8.0f, 15.0f)
                    close()
                }
                // Dot of the icon: a circle of radius 1 centred at (8, 4.984), spanning x 7 to 9,
                // drawn as one closed subpath with no hole.
                path(
                    fill = SolidColor(Color(0xFF37608C)),
                    stroke = null,
                    strokeLineWidth = 0.0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.NonZero
                ) {
                    moveTo(8.0f, 5.984f)
                    curveTo(8.198f, 5.984f, 8.391f, 5.925f, 8.556f, 5.815f)
                    curveTo(8.72f, 5.705f, 8.848f, 5.549f, 8.924f, 5.366f)
                    curveTo(9.0f, 5.183f, 9.019f, 4.982f, 8.981f, 4.788f)
                    curveTo(8.942f, 4.594f, 8.847f, 4.416f, 8.707f, 4.276f)
                    curveTo(8.567f, 4.137f, 8.389f, 4.041f, 8.195f, 4.003f)
                    curveTo(8.001f, 3.964f, 7.8f, 3.984f, 7.617f, 4.06f)
                    curveTo(7.435f, 4.135f, 7.278f, 4.263f, 7.169f, 4.428f)
                    curveTo(7.059f, 4.592f, 7.0f, 4.786f, 7.0f, 4.984f)
                    curveTo(7.0f, 5.249f, 7.105f, 5.503f, 7.293f, 5.691f)
                    curveTo(7.48f, 5.878f, 7.735f, 5.984f, 8.0f, 5.984f)
                    close()
                }
                // Stem: a bar from x 7.5 to 8.5 whose straight sides run from y 8.017 to 12.017.
                // Rounded ends of radius 0.5 extend it to y 7.517 and 12.517, leaving a gap of
                // about 1.5 below the dot.
                path(
                    fill = SolidColor(Color(0xFF37608C)),
                    stroke = null,
                    strokeLineWidth = 0.0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.NonZero
                ) {
                    moveTo(8.0f, 12.517f)
                    curveTo(7.867f, 12.517f, 7.74f, 12.464f, 7.646f, 12.37f)
                    curveTo(7.553f, 12.276f, 7.5f, 12.149f, 7.5f, 12.017f)
                    verticalLineTo(8.017f)
                    curveTo(7.5f, 7.884f, 7.553f, 7.757f, 7.646f, 7.663f)
                    curveTo(7.74f, 7.569f, 7.867f, 7.517f, 8.0f, 7.517f)
                    curveTo(8.133f, 7.517f, 8.26f, 7.569f, 8.354f, 7.663f)
                    curveTo(8.447f, 7.757f, 8.5f, 7.884f, 8.5f, 8.017f)
                    verticalLineTo(12.017f)
                    curveTo(8.5f, 12.149f, 8.447f, 12.276f, 8.354f, 12.37f)
                    curveTo(8.26f, 12.464f, 8.133f, 12.517f, 8.0f, 12.517f)
                    close()
                }
            }
        }.build().also { cachedIcon = it }
    }
