/*
 * Lazily builds a 16 by 16 calendar outline vector and serves it as an extension property on
 * Icons2. The first read runs the builder and stores the result in a file-private variable, and
 * later reads return that same ImageVector without rebuilding. The image is one filled path with
 * three subpaths. The two inner subpaths are traced in the opposite direction to the outer one, so
 * under the nonzero rule they become holes, and only an outline is left.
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

/**
 * Holds the built icon. It stays null until the getter's first read and is only ever set to a
 * non-null value afterwards.
 */
private var calendarOutlinedCache: ImageVector? = null

public val Icons2.CalendarOutlined: ImageVector
  get() {
    // Fast path: once the cache is filled, the getter returns it without touching the builder.
    if (calendarOutlinedCache != null) return calendarOutlinedCache!!
    // The dp size and the viewport are both 16, so one path unit maps to one dp at the default
    // size; drawn at 32 dp, each unit becomes 2 dp.
    calendarOutlinedCache = Builder(
      name = "Calendar",
      defaultWidth = 16.0.dp,
      defaultHeight = 16.0.dp,
      viewportWidth = 16.0f,
      viewportHeight = 16.0f,
    ).apply {
      // Opaque solid fill with a null stroke, so the stroke settings below draw nothing and the
      // shape comes only from filled areas.
      path(
        fill = SolidColor(Color(0xFF37608C)),
        fillAlpha = 1.0f,
        stroke = null,
        strokeAlpha = 1.0f,
        strokeLineWidth = 0.0f,
        strokeLineCap = Butt,
        strokeLineJoin = Miter,
        strokeLineMiter = 4.0f,
        pathFillType = NonZero,
      ) {
        // Outer subpath: a rounded rectangle from x 1 to 15 and y 1.5 to 15.5 with 1.5-unit
        // corners, plus two tabs at x 5–6 and x 10–11 that rise to round tops at y 0.5. It is
        // traced leftward along the top first.
        moveTo(13.5f, 1.5f)
        horizontalLineTo(11.0f)
        verticalLineTo(1.0f)
        curveTo(11.0f, 0.867f, 10.947f, 0.74f, 10.854f, 0.646f)
        curveTo(10.76f, 0.553f, 10.633f, 0.5f, 10.5f, 0.5f)
        curveTo(10.367f, 0.5f, 10.24f, 0.553f, 10.146f, 0.646f)
        curveTo(10.053f, 0.74f, 10.0f, 0.867f, 10.0f, 1.0f)
        verticalLineTo(1.5f)
        horizontalLineTo(6.0f)
        verticalLineTo(1.0f)
        curveTo(6.0f, 0.867f, 5.947f, 0.74f, 5.854f, 0.646f)
        curveTo(5.76f, 0.553f, 5.633f, 0.5f, 5.5f, 0.5f)
        curveTo(5.367f, 0.5f, 5.24f, 0.553f, 5.146f, 0.646f)
        curveTo(5.053f, 0.74f, 5.0f, 0.867f, 5.0f, 1.0f)
        verticalLineTo(1.5f)
        horizontalLineTo(2.5f)
        curveTo(2.303f, 1.5f, 2.108f, 1.538f, 1.926f, 1.614f)
        curveTo(1.744f, 1.689f, 1.578f, 1.799f, 1.439f, 1.939f)
        curveTo(1.299f, 2.078f, 1.189f, 2.244f, 1.114f, 2.426f)
        curveTo(1.038f, 2.608f, 1.0f, 2.803f, 1.0f, 3.0f)
        verticalLineTo(14.0f)
        curveTo(1.0f, 14.197f, 1.038f, 14.392f, 1.114f, 14.574f)
        curveTo(1.189f, 14.756f, 1.299f, 14.922f, 1.439f, 15.061f)
        curveTo(1.578f, 15.201f, 1.744f, 15.311f, 1.926f, 15.386f)
        curveTo(2.108f, 15.462f, 2.303f, 15.5f, 2.5f, 15.5f)
        horizontalLineTo(13.5f)
        curveTo(13.697f, 15.5f, 13.892f, 15.462f, 14.074f, 15.386f)
        curveTo(14.256f, 15.311f, 14.422f, 15.201f, 14.561f, 15.061f)
        curveTo(14.701f, 14.922f, 14.811f, 14.756f, 14.886f, 14.574f)
        curveTo(14.962f, 14.392f, 15.0f, 14.197f, 15.0f, 14.0f)
        verticalLineTo(3.0f)
        curveTo(15.0f, 2.803f, 14.962f, 2.608f, 14.886f, 2.426f)
        curveTo(14.811f, 2.244f, 14.701f, 2.078f, 14.561f, 1.939f)
        curveTo(14.422f, 1.799f, 14.256f, 1.689f, 14.074f, 1.614f)
        curveTo(13.892f, 1.538f, 13.697f, 1.5f, 13.5f, 1.5f)
        close()
        // Body hole spanning x 2 to 14 and y 6.5 to 14.5, with 0.5-unit corners at the bottom. It
        // winds opposite to the outer subpath, so the nonzero count cancels and the area stays
        // empty. This leaves a 1-unit frame, e.g. 15 − 14 on the right and 15.5 − 14.5 at the
        // bottom.
        moveTo(14.0f, 14.0f)
        curveTo(14.001f, 14.066f, 13.988f, 14.131f, 13.963f, 14.192f)
        curveTo(13.938f, 14.253f, 13.902f, 14.309f, 13.855f, 14.355f)
        curveTo(13.809f, 14.402f, 13.753f, 14.438f, 13.692f, 14.463f)
        curveTo(13.631f, 14.488f, 13.566f, 14.501f, 13.5f, 14.5f)
        horizontalLineTo(2.5f)
        curveTo(2.434f, 14.501f, 2.369f, 14.488f, 2.308f, 14.463f)
        curveTo(2.247f, 14.438f, 2.192f, 14.402f, 2.145f, 14.355f)
        curveTo(2.098f, 14.309f, 2.062f, 14.253f, 2.037f, 14.192f)
        curveTo(2.012f, 14.131f, 1.999f, 14.066f, 2.0f, 14.0f)
        verticalLineTo(6.5f)
        horizontalLineTo(14.0f)
        verticalLineTo(14.0f)
        close()
        // Header hole spanning x 2 to 14 and y 2.5 to 5.5, wound like the body hole. Under each
        // tab its top edge dips to y 3.5, so each tab shows as a solid bar from y 0.5 to 3.5. The
        // filled band left between y 5.5 and 6.5 forms the line between header and body.
        moveTo(14.0f, 5.5f)
        horizontalLineTo(2.0f)
        verticalLineTo(3.0f)
        curveTo(1.999f, 2.934f, 2.012f, 2.869f, 2.037f, 2.808f)
        curveTo(2.062f, 2.747f, 2.098f, 2.692f, 2.145f, 2.645f)
        curveTo(2.192f, 2.598f, 2.247f, 2.562f, 2.308f, 2.537f)
        curveTo(2.369f, 2.512f, 2.434f, 2.499f, 2.5f, 2.5f)
        horizontalLineTo(5.0f)
        verticalLineTo(3.0f)
        curveTo(5.0f, 3.133f, 5.053f, 3.26f, 5.146f, 3.354f)
        curveTo(5.24f, 3.447f, 5.367f, 3.5f, 5.5f, 3.5f)
        curveTo(5.633f, 3.5f, 5.76f, 3.447f, 5.854f, 3.354f)
        curveTo(5.947f, 3.26f, 6.0f, 3.133f, 6.0f, 3.0f)
        verticalLineTo(2.5f)
        horizontalLineTo(10.0f)
        verticalLineTo(3.0f)
        curveTo(10.0f, 3.133f, 10.053f, 3.26f, 10.146f, 3.354f)
        curveTo(10.24f, 3.447f, 10.367f, 3.5f, 10.5f, 3.5f)
        curveTo(10.633f, 3.5f, 10.76f, 3.447f, 10.854f, 3.354f)
        curveTo(10.947f, 3.26f, 11.0f, 3.133f, 11.0f, 3.0f)
        verticalLineTo(2.5f)
        horizontalLineTo(13.5f)
        curveTo(13.566f, 2.499f, 13.631f, 2.512f, 13.692f, 2.537f)
        curveTo(13.753f, 2.562f, 13.809f, 2.598f, 13.855f, 2.645f)
        curveTo(13.902f, 2.692f, 13.938f, 2.747f, 13.963f, 2.808f)
        curveTo(13.988f, 2.869f, 14.001f, 2.934f, 14.0f, 3.0f)
        verticalLineTo(5.5f)
        close()
      }
    }.build()
    // Returns the stored instance, so repeated reads of the property yield the identical object.
    return calendarOutlinedCache!!
  }
