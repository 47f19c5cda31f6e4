/*
 * Defines a 16 by 16 minus icon as an Icons2 extension property: the first read builds one filled
 * path, and later reads get the cached ImageVector from the file-private Cache.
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

private var Cache: ImageVector? = null

public val Icons2.Minus: ImageVector
    get() {
        // A non-null Cache skips the builder, so the path below is built once and each later read
        // returns the same instance.
        if (Cache != null) {
            return Cache!!
        }
        Cache = Builder(
            name = "Minus",
            defaultWidth = 16.0.dp,
            defaultHeight = 16.0.dp,
            viewportWidth = 16.0f,
            viewportHeight = 16.0f,
        ).apply {
            path(
                fill = SolidColor(Color(0xFF37608C)),
                stroke = null,
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
            ) {
                // Traces a horizontal bar from x 4 to 12 and y 7.5 to 8.5, 1 unit thick and
                // centered on the viewport. Each end is a half circle of radius 0.5 made from two
                // quarter-circle cubics; for example, the left end bulges out to (4.0, 8.0).
                moveTo(11.5f, 8.5f)
                horizontalLineTo(4.5f)
                curveTo(4.367f, 8.5f, 4.24f, 8.447f, 4.146f, 8.354f)
                curveTo(4.053f, 8.26f, 4.0f, 8.133f, 4.0f, 8.0f)
                curveTo(4.0f, 7.867f, 4.053f, 7.74f, 4.146f, 7.646f)
                curveTo(4.24f, 7.553f, 4.367f, 7.5f, 4.5f, 7.5f)
                horizontalLineTo(11.5f)
                curveTo(11.633f, 7.5f, 11.76f, 7.553f, 11.854f, 7.646f)
                curveTo(11.947f, 7.74f, 12.0f, 7.867f, 12.0f, 8.0f)
                curveTo(12.0f, 8.133f, 11.947f, 8.26f, 11.854f, 8.354f)
                curveTo(11.76f, 8.447f, 11.633f, 8.5f, 11.5f, 8.5f)
                close()
            }
        }.build()

        return Cache!!
    }
