/*
 * Lazily builds a 17 by 16 filled clock vector exposed on Icons2 and keeps it in a file-private
 * variable, so later reads reuse the same ImageVector. A single filled path holds a disc and a
 * hand outline traced in opposite directions. Because of this, the nonzero rule cuts the hand out
 * of the disc instead of painting it.
 */
package app.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.NonZero
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin.Companion.Miter
import androidx.compose.ui.graphics.vector.EmptyPath
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Null until the first read of ClockFilled, then set to the built vector.
 */
private var clockFilledCache: ImageVector? = null

public val Icons2.ClockFilled: ImageVector
  get() {
    if (clockFilledCache != null) return clockFilledCache!!
    // The viewport is 17 wide and 16 tall, matching the dp size, so one unit is one dp and the
    // icon is 1 dp wider than it is tall.
    clockFilledCache = Builder(
      name = "ClockFilled",
      defaultWidth = 17.0.dp,
      defaultHeight = 16.0.dp,
      viewportWidth = 17.0f,
      viewportHeight = 16.0f,
    ).apply {
      // An empty clip path clips nothing, so the group only wraps the single path.
      group(
        clipPathData = EmptyPath,
      ) {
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
          // Disc of radius 8 centred at (8.5, 8). It starts at the top point (8.5, 0), reaches x
          // 0.5 on the left and x 16.5 on the right, then returns to the start.
          moveTo(8.5f, 0.0f)
          curveTo(6.918f, 0.0f, 5.371f, 0.469f, 4.055f, 1.348f)
          curveTo(2.74f, 2.227f, 1.714f, 3.477f, 1.109f, 4.939f)
          curveTo(0.503f, 6.4f, 0.345f, 8.009f, 0.654f, 9.561f)
          curveTo(0.962f, 11.113f, 1.724f, 12.538f, 2.843f, 13.657f)
          curveTo(3.962f, 14.776f, 5.387f, 15.538f, 6.939f, 15.846f)
          curveTo(8.491f, 16.155f, 10.1f, 15.997f, 11.561f, 15.391f)
          curveTo(13.023f, 14.785f, 14.273f, 13.76f, 15.152f, 12.445f)
          curveTo(16.031f, 11.129f, 16.5f, 9.582f, 16.5f, 8.0f)
          curveTo(16.5f, 5.878f, 15.657f, 3.843f, 14.157f, 2.343f)
          curveTo(12.657f, 0.843f, 10.622f, 0.0f, 8.5f, 0.0f)
          verticalLineTo(0.0f)
          close()
          // Hand cut-out, 1 unit wide: a bar from x 7.5 to 8.5 with a round top at y 3.21, then a
          // diagonal to a rounded end near (11, 12). Its opposite winding removes it from the
          // disc, so the background shows through.
          moveTo(11.35f, 11.85f)
          curveTo(11.305f, 11.898f, 11.251f, 11.936f, 11.191f, 11.962f)
          curveTo(11.13f, 11.988f, 11.066f, 12.002f, 11.0f, 12.002f)
          curveTo(10.934f, 12.002f, 10.87f, 11.988f, 10.809f, 11.962f)
          curveTo(10.749f, 11.936f, 10.695f, 11.898f, 10.65f, 11.85f)
          lineTo(7.5f, 8.71f)
          verticalLineTo(3.71f)
          curveTo(7.5f, 3.577f, 7.553f, 3.45f, 7.646f, 3.356f)
          curveTo(7.74f, 3.263f, 7.867f, 3.21f, 8.0f, 3.21f)
          curveTo(8.133f, 3.21f, 8.26f, 3.263f, 8.354f, 3.356f)
          curveTo(8.447f, 3.45f, 8.5f, 3.577f, 8.5f, 3.71f)
          verticalLineTo(8.29f)
          lineTo(11.35f, 11.15f)
          curveTo(11.398f, 11.195f, 11.436f, 11.249f, 11.462f, 11.309f)
          curveTo(11.488f, 11.37f, 11.502f, 11.434f, 11.502f, 11.5f)
          curveTo(11.502f, 11.566f, 11.488f, 11.63f, 11.462f, 11.691f)
          curveTo(11.436f, 11.751f, 11.398f, 11.805f, 11.35f, 11.85f)
          close()
        }
      }
    }.build()
    return clockFilledCache!!
  }
