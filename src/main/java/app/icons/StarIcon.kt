/*
 * Builds a filled, single-path vector shape on a 16 by 16 viewport and exposes it as an extension
 * property on Icons2. The shape is constructed on the first read, and the same stored instance is
 * returned on every later read.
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
 * This variable is private at top level, so only this file can see it; other icon files can use
 * the same name without sharing this cache.
 */
private var cachedIcon: ImageVector? = null

val Icons2.Star: ImageVector
    get()
    {
        if (cachedIcon != null) return cachedIcon!!

        cachedIcon = ImageVector.Builder(
            name = "Star",
            defaultWidth = 16.dp,
            defaultHeight = 16.dp,
            viewportWidth = 16f,
            viewportHeight = 16f
        ).apply {
            path(
                fill = SolidColor(Color(0xFF37608C)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                moveTo(8.91f, 2.01f)
                lineTo(10.38f, 5.14f)
                lineTo(13.76f, 5.66f)
                curveTo(14.56f, 5.78f, 14.89f, 6.76f, 14.32f, 7.35f)
                lineTo(11.84f, 9.89f)
                lineTo(12.41f, 13.41f)
                curveTo(12.54f, 14.23f, 11.67f, 14.85f, 10.94f, 14.45f)
                lineTo(8f, 12.81f)
                lineTo(5.06f, 14.44f)
                curveTo(4.33f, 14.84f, 3.45f, 14.23f, 3.59f, 13.4f)
                lineTo(4.16f, 9.88f)
                lineTo(1.68f, 7.34f)
                curveTo(1.11f, 6.76f, 1.44f, 5.77f, 2.25f, 5.65f)
                lineTo(5.63f, 5.13f)
                lineTo(7.1f, 2f)
                // Each curveTo rounds what would otherwise be a sharp point. This last one rounds
                // the top tip between (7.1, 2) and (8.91, 2.01) and ends back at the moveTo start
                // before close().
                curveTo(7.45f, 1.24f, 8.55f, 1.24f, 8.91f, 2.01f)
                close()
            }
        }.build()

        return cachedIcon!!
    }
