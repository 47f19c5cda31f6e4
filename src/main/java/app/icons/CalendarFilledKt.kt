/*
 * Builds a filled calendar icon as a vector once and caches it, exposing it as an extension
 * property on Icons2. The getter returns the cached ImageVector if one exists; otherwise it builds
 * two filled paths with Builder, stores the result in the private backing field and returns it.
 * Later reads then reuse that one instance.
 */
package app.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.NonZero
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin.Companion.Miter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

public val Icons2.calendarFilled: ImageVector
    get() {
        if (_calendarfilled != null) {
            return _calendarfilled!!
        }
        // The viewport matches the default size in dp, so one path unit draws as one dp at default
        // size, e.g. x 15.499 lands about 15.5 dp from the left.
        _calendarfilled = Builder(
            name = "CalendarFilled", defaultWidth = 17.dp, defaultHeight = 16.dp,
            viewportWidth = 17f, viewportHeight = 16f
        ).apply {
            // The first path is the calendar body. It spans y 6.499 to 14.999 and x 1.499 to
            // 15.499, with curved bottom corners.
            path(
                fill = SolidColor(Color(0xFF37608C)), stroke = null, strokeLineWidth = 0.0f,
                strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter = 4.0f,
                pathFillType = NonZero
            ) {
                moveTo(15.499f, 6.499f)
                verticalLineTo(13.579f)
                curveTo(15.488f, 13.966f, 15.323f, 14.333f, 15.042f, 14.599f)
                curveTo(14.761f, 14.865f, 14.386f, 15.009f, 13.999f, 14.999f)
                horizontalLineTo(2.999f)
                curveTo(2.612f, 15.009f, 2.237f, 14.865f, 1.956f, 14.599f)
                curveTo(1.675f, 14.333f, 1.51f, 13.966f, 1.499f, 13.579f)
                // Climbing back to y 6.499 leaves a one-unit gap below the header path, which ends
                // at y 5.499. That gap shows as an unfilled strip between the two parts.
                verticalLineTo(6.499f)
                horizontalLineTo(15.499f)
                close()
            }
            // The second path is the header band, from about y 2 down to 5.499, in the same color
            // as the body.
            path(
                fill = SolidColor(Color(0xFF37608C)), stroke = null, strokeLineWidth = 0.0f,
                strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter = 4.0f,
                pathFillType = NonZero
            ) {
                moveTo(15.499f, 3.419f)
                verticalLineTo(5.499f)
                horizontalLineTo(1.499f)
                verticalLineTo(3.419f)
                curveTo(1.51f, 3.032f, 1.675f, 2.666f, 1.956f, 2.399f)
                curveTo(2.237f, 2.133f, 2.612f, 1.989f, 2.999f, 1.999f)
                horizontalLineTo(4.249f)
                verticalLineTo(1.299f)
                curveTo(4.249f, 1.1f, 4.328f, 0.91f, 4.469f, 0.769f)
                curveTo(4.609f, 0.628f, 4.8f, 0.549f, 4.999f, 0.549f)
                curveTo(5.198f, 0.549f, 5.389f, 0.628f, 5.529f, 0.769f)
                curveTo(5.67f, 0.91f, 5.749f, 1.1f, 5.749f, 1.299f)
                verticalLineTo(1.999f)
                horizontalLineTo(11.249f)
                verticalLineTo(1.299f)
                curveTo(11.249f, 1.1f, 11.328f, 0.91f, 11.469f, 0.769f)
                curveTo(11.609f, 0.628f, 11.8f, 0.549f, 11.999f, 0.549f)
                curveTo(12.198f, 0.549f, 12.389f, 0.628f, 12.529f, 0.769f)
                curveTo(12.67f, 0.91f, 12.749f, 1.1f, 12.749f, 1.299f)
                verticalLineTo(1.999f)
                horizontalLineTo(13.999f)
                curveTo(14.386f, 1.989f, 14.761f, 2.133f, 15.042f, 2.399f)
                curveTo(15.323f, 2.666f, 15.488f, 3.032f, 15.499f, 3.419f)
                close()
            }
        }
            .build()
        return _calendarfilled!!
    }

/**
 * This field is the cache behind calendarFilled. It stays null until the first read of the getter.
 */
@Suppress("ObjectPropertyName")
private var _calendarfilled: ImageVector? = null
