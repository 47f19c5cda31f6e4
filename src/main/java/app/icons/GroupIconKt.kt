/*
 * Defines a second lazily cached vector icon as an extension property on Icons2, with the same 17
 * by 16 viewport and fill colour as the gift icon. The icon is drawn as two separate paths. The
 * first is a frame whose inner contour winds opposite to its outer one, which leaves a ring. The
 * second path is painted after the first, so it lies on top wherever the two overlap.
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
 * Caches the built vector between reads. It stays null until the first access runs the builder
 * below.
 */
private var _group: ImageVector? = null

public val Icons2.group: ImageVector
    get() {
        // Every read after the first takes this branch and returns the stored instance.
        if (_group != null) {
            return _group!!
        }

        // As with the gift icon, one viewport unit maps to one dp at default size. The rounded
        // square spans x 1.333 to 15.333, which is 14 dp wide.
        _group = ImageVector.Builder(
            name = "Group",
            defaultWidth = 17.dp,
            defaultHeight = 16.dp,
            viewportWidth = 17f,
            viewportHeight = 16f
        ).apply {
            // The first path holds a filled outer rectangle and an inner one. Only the band
            // between them is painted.
            path(
                fill = SolidColor(Color(0xFF37608C)),
                stroke = null,
                fillAlpha = 1f,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4f,
                pathFillType = DefaultFillType,
            ) {
                // The outer contour runs leftwards along the top at y 1, down the left side,
                // rightwards along the bottom at y 15 and up the right side.
                moveTo(13.833f, 1f)
                horizontalLineTo(2.833f)
                curveTo(2.435f, 1f, 2.054f, 1.158f, 1.773f, 1.439f)
                curveTo(1.491f, 1.721f, 1.333f, 2.102f, 1.333f, 2.5f)
                verticalLineTo(13.5f)
                curveTo(1.333f, 13.898f, 1.491f, 14.279f, 1.773f, 14.561f)
                curveTo(2.054f, 14.842f, 2.435f, 15f, 2.833f, 15f)
                horizontalLineTo(13.833f)
                curveTo(14.231f, 15f, 14.613f, 14.842f, 14.894f, 14.561f)
                curveTo(15.175f, 14.279f, 15.333f, 13.898f, 15.333f, 13.5f)
                verticalLineTo(2.5f)
                curveTo(15.333f, 2.102f, 15.175f, 1.721f, 14.894f, 1.439f)
                curveTo(14.613f, 1.158f, 14.231f, 1f, 13.833f, 1f)
                close()
                // The inner contour goes the other way round: leftwards along the bottom at y 14
                // and rightwards along the top at y 2. Under the default non-zero rule the
                // windings cancel, so the interior stays empty and the painted ring is 1 unit
                // thick (1 to 2 and 14 to 15).
                moveTo(14.333f, 13.5f)
                curveTo(14.333f, 13.633f, 14.281f, 13.76f, 14.187f, 13.854f)
                curveTo(14.093f, 13.947f, 13.966f, 14f, 13.833f, 14f)
                horizontalLineTo(2.833f)
                curveTo(2.701f, 14f, 2.573f, 13.947f, 2.48f, 13.854f)
                curveTo(2.386f, 13.76f, 2.333f, 13.633f, 2.333f, 13.5f)
                verticalLineTo(2.5f)
                curveTo(2.333f, 2.367f, 2.386f, 2.24f, 2.48f, 2.146f)
                curveTo(2.573f, 2.053f, 2.701f, 2f, 2.833f, 2f)
                horizontalLineTo(13.833f)
                curveTo(13.966f, 2f, 14.093f, 2.053f, 14.187f, 2.146f)
                curveTo(14.281f, 2.24f, 14.333f, 2.367f, 14.333f, 2.5f)
                verticalLineTo(13.5f)
                close()
            }
            // The second path is a separate path call, so its fill rule is applied on its own and
            // it is painted over the first path's result.
            path(
                fill = SolidColor(Color(0xFF37608C)),
                stroke = null,
                fillAlpha = 1f,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4f,
                pathFillType = DefaultFillType,
            ) {
                // The outer outline is made of two rounded boxes: one spans x 6.333 to 13.333 and
                // y 3 to 10, the other spans x 3.333 to 10.333 and y 6 to 13. They are traced as a
                // single contour, so the overlap is not painted twice.
                moveTo(12.333f, 3f)
                horizontalLineTo(7.333f)
                curveTo(7.068f, 3f, 6.814f, 3.105f, 6.626f, 3.293f)
                curveTo(6.439f, 3.48f, 6.333f, 3.735f, 6.333f, 4f)
                verticalLineTo(6f)
                horizontalLineTo(4.333f)
                curveTo(4.068f, 6f, 3.814f, 6.105f, 3.626f, 6.293f)
                curveTo(3.439f, 6.48f, 3.333f, 6.735f, 3.333f, 7f)
                verticalLineTo(12f)
                curveTo(3.333f, 12.265f, 3.439f, 12.52f, 3.626f, 12.707f)
                curveTo(3.814f, 12.895f, 4.068f, 13f, 4.333f, 13f)
                horizontalLineTo(9.333f)
                curveTo(9.598f, 13f, 9.853f, 12.895f, 10.04f, 12.707f)
                curveTo(10.228f, 12.52f, 10.333f, 12.265f, 10.333f, 12f)
                verticalLineTo(10f)
                horizontalLineTo(12.333f)
                curveTo(12.599f, 10f, 12.853f, 9.895f, 13.04f, 9.707f)
                curveTo(13.228f, 9.52f, 13.333f, 9.265f, 13.333f, 9f)
                verticalLineTo(4f)
                curveTo(13.333f, 3.735f, 13.228f, 3.48f, 13.04f, 3.293f)
                curveTo(12.853f, 3.105f, 12.599f, 3f, 12.333f, 3f)
                close()
                // This inner contour marks the part of the lower box not covered by the upper one.
                // It runs x 4.333 to 9.333 and y 7 to 12, with a notch at x 6.333 to 9.333 and y 7
                // to 10 where the upper box sits.
                moveTo(9.333f, 12f)
                horizontalLineTo(4.333f)
                verticalLineTo(7f)
                horizontalLineTo(6.333f)
                verticalLineTo(9f)
                curveTo(6.333f, 9.265f, 6.439f, 9.52f, 6.626f, 9.707f)
                curveTo(6.814f, 9.895f, 7.068f, 10f, 7.333f, 10f)
                horizontalLineTo(9.333f)
                verticalLineTo(12f)
                close()
                // This inner contour is the upper box's interior, a plain 5 by 5 square from
                // (7.333, 4) to (12.333, 9).
                moveTo(12.333f, 9f)
                horizontalLineTo(7.333f)
                verticalLineTo(4f)
                horizontalLineTo(12.333f)
                verticalLineTo(9f)
                close()
            }
        }.build()

        // The property always returns a non-null ImageVector, because the builder result was
        // stored just above.
        return _group!!
    }
