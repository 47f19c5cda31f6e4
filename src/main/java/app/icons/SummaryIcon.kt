/*
 * Builds a five-path vector shape on a 16 by 16 viewport, with every path filled in one colour and
 * none stroked. It stores the result in a file-private variable, so the builder runs only on the
 * first read of Icons2.Summary. The first and last paths each pair an outer rounded rectangle with
 * an inner one traced the other way, which the NonZero fill rule turns into a 1-unit-wide outline.
 * The three middle paths are solid 1-unit-high bars with rounded ends.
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

private var cachedIcon: ImageVector? = null

/**
 * Returns the cached ImageVector when one exists. Otherwise it builds the shape, stores it in
 * cachedIcon and returns the stored value, so later reads get that same instance.
 */
val Icons2.Summary: ImageVector
    get() {
        if (cachedIcon != null) return cachedIcon!!

        // The viewport and the default size are both 16, so one path unit maps to 1 dp at the
        // default size. Drawing the icon at 32 dp scales every coordinate by two.
        cachedIcon = ImageVector.Builder(
            name = "Summary",
            defaultWidth = 16.dp,
            defaultHeight = 16.dp,
            viewportWidth = 16f,
            viewportHeight = 16f
        ).apply {
            // Because stroke is null, the width, cap, join and miter values have no visible
            // effect; only the fill is painted.
            path(
                fill = SolidColor(Color(0xFF37608C)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                // The outer subpath runs left along y=7, up x=7, right along y=2 and down x=12.
                // Each corner is a radius-1.5 rounding built from two curveTo segments.
                moveTo(10.5f, 7f)
                horizontalLineTo(8.5f)
                curveTo(8.102f, 7f, 7.721f, 6.841f, 7.44f, 6.56f)
                curveTo(7.159f, 6.279f, 7f, 5.898f, 7f, 5.5f)
                verticalLineTo(3.5f)
                curveTo(7f, 3.102f, 7.159f, 2.721f, 7.44f, 2.44f)
                curveTo(7.721f, 2.159f, 8.102f, 2f, 8.5f, 2f)
                horizontalLineTo(10.5f)
                curveTo(10.898f, 2f, 11.279f, 2.159f, 11.56f, 2.44f)
                curveTo(11.841f, 2.721f, 12f, 3.102f, 12f, 3.5f)
                verticalLineTo(5.5f)
                curveTo(12f, 5.898f, 11.841f, 6.279f, 11.56f, 6.56f)
                curveTo(11.279f, 6.841f, 10.898f, 7f, 10.5f, 7f)
                close()
                // The inner subpath is inset by 1 unit to x 8..11 and y 3..6 and runs in the
                // opposite direction. Under PathFillType.NonZero its winding cancels the outer
                // one, so the interior stays unfilled. Tracing it in the same direction as the
                // outer subpath would fill the whole square.
                moveTo(8.5f, 3f)
                curveTo(8.367f, 3f, 8.24f, 3.053f, 8.147f, 3.147f)
                curveTo(8.053f, 3.24f, 8f, 3.367f, 8f, 3.5f)
                verticalLineTo(5.5f)
                curveTo(8f, 5.633f, 8.053f, 5.76f, 8.147f, 5.853f)
                curveTo(8.24f, 5.947f, 8.367f, 6f, 8.5f, 6f)
                horizontalLineTo(10.5f)
                curveTo(10.632f, 6f, 10.76f, 5.947f, 10.853f, 5.853f)
                curveTo(10.947f, 5.76f, 11f, 5.633f, 11f, 5.5f)
                verticalLineTo(3.5f)
                curveTo(11f, 3.367f, 10.947f, 3.24f, 10.853f, 3.147f)
                curveTo(10.76f, 3.053f, 10.632f, 3f, 10.5f, 3f)
                horizontalLineTo(8.5f)
                close()
            }

            path(
                fill = SolidColor(Color(0xFF37608C)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                // This bar spans x 5.959..12 and y 10.5..11.5. Its ends are half-unit-radius
                // curves, so its flat edges run only from x 6.459 to 11.5.
                moveTo(11.5f, 11.5f)
                horizontalLineTo(6.459f)
                curveTo(6.326f, 11.5f, 6.199f, 11.447f, 6.105f, 11.354f)
                curveTo(6.012f, 11.26f, 5.959f, 11.133f, 5.959f, 11f)
                curveTo(5.959f, 10.867f, 6.012f, 10.74f, 6.105f, 10.646f)
                curveTo(6.199f, 10.553f, 6.326f, 10.5f, 6.459f, 10.5f)
                horizontalLineTo(11.5f)
                curveTo(11.633f, 10.5f, 11.76f, 10.553f, 11.854f, 10.646f)
                curveTo(11.947f, 10.74f, 12f, 10.867f, 12f, 11f)
                curveTo(12f, 11.133f, 11.947f, 11.26f, 11.854f, 11.354f)
                curveTo(11.76f, 11.447f, 11.633f, 11.5f, 11.5f, 11.5f)
                close()
            }

            path(
                fill = SolidColor(Color(0xFF37608C)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                // This bar has the same shape as the one above but starts at x 4, so it spans x
                // 4..12 at y 8.5..9.5.
                moveTo(11.5f, 9.5f)
                horizontalLineTo(4.5f)
                curveTo(4.367f, 9.5f, 4.24f, 9.447f, 4.146f, 9.354f)
                curveTo(4.053f, 9.26f, 4f, 9.133f, 4f, 9f)
                curveTo(4f, 8.867f, 4.053f, 8.74f, 4.146f, 8.646f)
                curveTo(4.24f, 8.553f, 4.367f, 8.5f, 4.5f, 8.5f)
                horizontalLineTo(11.5f)
                curveTo(11.633f, 8.5f, 11.76f, 8.553f, 11.854f, 8.646f)
                curveTo(11.947f, 8.74f, 12f, 8.867f, 12f, 9f)
                curveTo(12f, 9.133f, 11.947f, 9.26f, 11.854f, 9.354f)
                curveTo(11.76f, 9.447f, 11.633f, 9.5f, 11.5f, 9.5f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFF37608C)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                // The third bar also spans x 4..12, at y 12.5..13.5. The bars sit 2 units apart,
                // leaving 1-unit gaps between them.
                moveTo(11.5f, 13.5f)
                horizontalLineTo(4.5f)
                curveTo(4.367f, 13.5f, 4.24f, 13.447f, 4.146f, 13.354f)
                curveTo(4.053f, 13.26f, 4f, 13.133f, 4f, 13f)
                curveTo(4f, 12.867f, 4.053f, 12.74f, 4.146f, 12.646f)
                curveTo(4.24f, 12.553f, 4.367f, 12.5f, 4.5f, 12.5f)
                horizontalLineTo(11.5f)
                curveTo(11.633f, 12.5f, 11.76f, 12.553f, 11.854f, 12.646f)
                curveTo(11.947f, 12.74f, 12f, 12.867f, 12f, 13f)
                curveTo(12f, 13.133f, 11.947f, 13.26f, 11.854f, 13.354f)
                curveTo(11.76f, 13.447f, 11.633f, 13.5f, 11.5f, 13.5f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFF37608C)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                // The outer subpath of the frame spans the full viewport height, covering x 2..14
                // and y 0..16 with corner radii of 1.5.
                moveTo(12.5f, 16f)
                horizontalLineTo(3.5f)
                curveTo(3.102f, 16f, 2.721f, 15.841f, 2.44f, 15.56f)
                curveTo(2.159f, 15.279f, 2f, 14.898f, 2f, 14.5f)
                verticalLineTo(1.5f)
                curveTo(2f, 1.102f, 2.159f, 0.721f, 2.44f, 0.44f)
                curveTo(2.721f, 0.159f, 3.102f, 0f, 3.5f, 0f)
                horizontalLineTo(12.5f)
                curveTo(12.898f, 0f, 13.279f, 0.159f, 13.56f, 0.44f)
                curveTo(13.841f, 0.721f, 14f, 1.102f, 14f, 1.5f)
                verticalLineTo(14.5f)
                curveTo(14f, 14.898f, 13.841f, 15.279f, 13.56f, 15.56f)
                curveTo(13.279f, 15.841f, 12.898f, 16f, 12.5f, 16f)
                close()
                // The inner subpath at x 3..13, y 1..15 is traced in reverse, so NonZero leaves it
                // empty and the frame is 1 unit thick. The square and the bars all lie inside this
                // hole, so no path overlaps the frame.
                moveTo(3.5f, 1f)
                curveTo(3.367f, 1f, 3.24f, 1.053f, 3.147f, 1.147f)
                curveTo(3.053f, 1.24f, 3f, 1.367f, 3f, 1.5f)
                verticalLineTo(14.5f)
                curveTo(3f, 14.632f, 3.053f, 14.76f, 3.147f, 14.853f)
                curveTo(3.24f, 14.947f, 3.367f, 15f, 3.5f, 15f)
                horizontalLineTo(12.5f)
                curveTo(12.632f, 15f, 12.76f, 14.947f, 12.853f, 14.853f)
                curveTo(12.947f, 14.76f, 13f, 14.632f, 13f, 14.5f)
                verticalLineTo(1.5f)
                curveTo(13f, 1.367f, 12.947f, 1.24f, 12.853f, 1.147f)
                curveTo(12.76f, 1.053f, 12.632f, 1f, 12.5f, 1f)
                horizontalLineTo(3.5f)
                close()
            }
        }.build()

        return cachedIcon!!
    }
