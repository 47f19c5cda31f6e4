/*
 * Defines a 16 by 16 microphone icon as an extension property on Icons2. The first read runs the
 * Compose ImageVector builder and stores the result in a file-private variable, and later reads
 * return that same ImageVector. The builder lays down two filled paths inside one untransformed
 * group: a hollow capsule for the head and a U-shaped band with a stem for the stand.
 */
package app.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Holds the built vector after the first read; null means it has not been built yet. It is private
 * at top level, so it is visible only in this file, and the other icon files can each declare
 * their own Cache under the same name.
 */
private var Cache: ImageVector? = null

public val Icons2.Microphone: ImageVector
    get() {
        if (Cache != null) {
            return Cache!!
        }
        // The dp size matches the 16-unit viewport, so at default size one path unit is one dp,
        // and the coordinates below run roughly from 0 to 16 on both axes.
        Cache = Builder(
            name = "Microphone",
            defaultWidth = 16.0.dp,
            defaultHeight = 16.0.dp,
            viewportWidth = 16.0f,
            viewportHeight = 16.0f,
        ).apply {
            // Scale 1 on both axes makes the group an identity transform, so the paths draw at
            // their listed coordinates.
            group(
                scaleX = 1.0f,
                scaleY = 1.0f,
            ) {
                // The fill is solid and opaque and stroke is null, so the stroke width, cap, join
                // and miter values have no visible effect; each shape gets its thickness from
                // paired outlines.
                path(
                    fill = SolidColor(Color(0xFF37608C)),
                    stroke = null,
                    strokeLineWidth = 0.0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4.0f,
                ) {
                    // Outer outline of the head: from the bottom point (8, 12) it runs clockwise
                    // on screen through the left side at x 4.5, the rounded top near y 0 and the
                    // right side at x 11.5, giving a capsule 7 units wide and 12 tall.
                    moveTo(8.0f, 12.0f)
                    curveTo(7.072f, 11.999f, 6.182f, 11.63f, 5.526f, 10.974f)
                    curveTo(4.87f, 10.317f, 4.501f, 9.428f, 4.5f, 8.5f)
                    verticalLineTo(3.499f)
                    curveTo(4.5f, 3.04f, 4.591f, 2.585f, 4.766f, 2.16f)
                    curveTo(4.942f, 1.735f, 5.2f, 1.35f, 5.525f, 1.025f)
                    curveTo(5.85f, 0.7f, 6.236f, 0.442f, 6.661f, 0.266f)
                    curveTo(7.085f, 0.09f, 7.54f, -0.001f, 8.0f, -0.001f)
                    curveTo(8.46f, -0.001f, 8.915f, 0.09f, 9.339f, 0.266f)
                    curveTo(9.764f, 0.442f, 10.15f, 0.7f, 10.475f, 1.025f)
                    curveTo(10.8f, 1.35f, 11.058f, 1.735f, 11.234f, 2.16f)
                    curveTo(11.41f, 2.585f, 11.5f, 3.04f, 11.5f, 3.499f)
                    verticalLineTo(8.5f)
                    curveTo(11.499f, 9.428f, 11.13f, 10.317f, 10.474f, 10.974f)
                    curveTo(9.818f, 11.63f, 8.928f, 11.999f, 8.0f, 12.0f)
                    close()
                    // The inner outline sits 1 unit inside the outer one (x 5.5 to 10.5, y 1 to
                    // 11) and is drawn counterclockwise from the top. It winds the opposite way,
                    // so the default nonzero fill rule leaves its interior unpainted and the head
                    // renders as a 1-unit wall.
                    moveTo(8.0f, 0.999f)
                    curveTo(7.337f, 1.0f, 6.702f, 1.264f, 6.233f, 1.732f)
                    curveTo(5.764f, 2.201f, 5.501f, 2.837f, 5.5f, 3.499f)
                    verticalLineTo(8.5f)
                    curveTo(5.5f, 9.163f, 5.763f, 9.799f, 6.232f, 10.268f)
                    curveTo(6.701f, 10.736f, 7.337f, 11.0f, 8.0f, 11.0f)
                    curveTo(8.663f, 11.0f, 9.299f, 10.736f, 9.768f, 10.268f)
                    curveTo(10.237f, 9.799f, 10.5f, 9.163f, 10.5f, 8.5f)
                    verticalLineTo(3.499f)
                    curveTo(10.499f, 2.837f, 10.236f, 2.201f, 9.767f, 1.732f)
                    curveTo(9.298f, 1.264f, 8.663f, 1.0f, 8.0f, 0.999f)
                    close()
                }
                path(
                    fill = SolidColor(Color(0xFF37608C)),
                    stroke = null,
                    strokeLineWidth = 0.0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4.0f,
                ) {
                    // The stand is one closed loop. From the right end it runs down the outer arc
                    // to (8.499, 13.969), down a 1-unit stem to y 16 and back up, then along the
                    // outer arc to the left end. It rounds a half-circle cap centered near (3,
                    // 7.95), follows an inner arc through (8, 13), and closes over a cap centered
                    // near (13, 7.99).
                    moveTo(13.499f, 7.989f)
                    verticalLineTo(8.499f)
                    curveTo(13.497f, 9.87f, 12.983f, 11.19f, 12.059f, 12.202f)
                    curveTo(11.134f, 13.214f, 9.864f, 13.844f, 8.499f, 13.969f)
                    verticalLineTo(15.999f)
                    horizontalLineTo(7.499f)
                    verticalLineTo(13.969f)
                    curveTo(6.134f, 13.844f, 4.864f, 13.214f, 3.94f, 12.202f)
                    curveTo(3.015f, 11.19f, 2.501f, 9.87f, 2.499f, 8.499f)
                    verticalLineTo(7.949f)
                    curveTo(2.499f, 7.816f, 2.552f, 7.689f, 2.645f, 7.595f)
                    curveTo(2.739f, 7.501f, 2.866f, 7.449f, 2.999f, 7.449f)
                    curveTo(3.132f, 7.449f, 3.259f, 7.501f, 3.353f, 7.595f)
                    curveTo(3.446f, 7.689f, 3.499f, 7.816f, 3.499f, 7.949f)
                    verticalLineTo(8.499f)
                    curveTo(3.499f, 9.692f, 3.973f, 10.837f, 4.817f, 11.681f)
                    curveTo(5.661f, 12.525f, 6.806f, 12.999f, 7.999f, 12.999f)
                    curveTo(9.193f, 12.999f, 10.337f, 12.525f, 11.181f, 11.681f)
                    curveTo(12.025f, 10.837f, 12.499f, 9.692f, 12.499f, 8.499f)
                    verticalLineTo(7.989f)
                    curveTo(12.499f, 7.856f, 12.552f, 7.729f, 12.646f, 7.635f)
                    curveTo(12.739f, 7.541f, 12.866f, 7.489f, 12.999f, 7.489f)
                    curveTo(13.132f, 7.489f, 13.259f, 7.541f, 13.353f, 7.635f)
                    curveTo(13.446f, 7.729f, 13.499f, 7.856f, 13.499f, 7.989f)
                    close()
                }
            }
        }.build()

        // Non-null here because the assignment above has just run.
        return Cache!!
    }
