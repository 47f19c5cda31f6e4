/*
 * Lazily builds a 16 by 16 outlined clock vector exposed on Icons2 and caches it in a file-private
 * variable, so later reads return the same ImageVector. A ring path and a separately filled hand
 * path sit in one unclipped group and are painted in order, with the hand last.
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
 * Null until the first read of ClockOutline, then set to the built vector.
 */
private var clockOutlineCache: ImageVector? = null

public val Icons2.ClockOutline: ImageVector
  get() {
    if (clockOutlineCache != null) return clockOutlineCache!!
    clockOutlineCache = Builder(
      name = "ClockOutline",
      defaultWidth = 16.0.dp,
      defaultHeight = 16.0.dp,
      viewportWidth = 16.0f,
      viewportHeight = 16.0f,
    ).apply {
      // An empty clip path clips nothing; the group only holds the two paths.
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
          // Ring: an outer circle of radius 8 and an inner circle of radius 7, both centred at (8,
          // 8) and wound in opposite directions. Under nonzero, only the 1-unit band between them
          // is filled.
          moveTo(8.0f, 16.0f)
          curveTo(3.59f, 16.0f, 0.0f, 12.41f, 0.0f, 8.0f)
          curveTo(0.0f, 3.59f, 3.59f, 0.0f, 8.0f, 0.0f)
          curveTo(12.41f, 0.0f, 16.0f, 3.59f, 16.0f, 8.0f)
          curveTo(16.0f, 12.41f, 12.41f, 16.0f, 8.0f, 16.0f)
          close()
          moveTo(8.0f, 1.0f)
          curveTo(4.14f, 1.0f, 1.0f, 4.14f, 1.0f, 8.0f)
          curveTo(1.0f, 11.86f, 4.14f, 15.0f, 8.0f, 15.0f)
          curveTo(11.86f, 15.0f, 15.0f, 11.86f, 15.0f, 8.0f)
          curveTo(15.0f, 4.14f, 11.86f, 1.0f, 8.0f, 1.0f)
          close()
        }
        // The hand is its own path, so its winding is not combined with the ring's and it paints
        // as a solid shape inside the empty centre.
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
          // Hand 1 unit wide: a bar from x 7 to 8 with a round top at y 3.22, bending at y 8.3 to
          // 8.71 into a diagonal that ends in a rounded tip at (10.5, 12).
          moveTo(10.5f, 12.0f)
          curveTo(10.37f, 12.0f, 10.24f, 11.95f, 10.15f, 11.85f)
          lineTo(7.0f, 8.71f)
          verticalLineTo(3.72f)
          curveTo(7.0f, 3.44f, 7.22f, 3.22f, 7.5f, 3.22f)
          curveTo(7.78f, 3.22f, 8.0f, 3.44f, 8.0f, 3.72f)
          verticalLineTo(8.3f)
          lineTo(10.85f, 11.15f)
          curveTo(11.05f, 11.35f, 11.05f, 11.66f, 10.85f, 11.86f)
          curveTo(10.76f, 11.95f, 10.63f, 12.0f, 10.5f, 12.0f)
          close()
        }
      }
    }.build()
    return clockOutlineCache!!
  }
