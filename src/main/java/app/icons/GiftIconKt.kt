/*
 * Defines a vector icon as an extension property on Icons2 and builds it only once. The first read
 * fills the file-level cache; later reads return that same ImageVector. The icon is one filled
 * path made of several closed contours. The outer contour draws the whole outline, and the
 * contours after it sit inside it. The default fill rule decides which inner contours appear as
 * cut-outs.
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
 * Holds the built vector for the getter below, so the path data is turned into an ImageVector only
 * once per process. It stays null until the property is first read.
 */
private var _gift: ImageVector? = null

public val Icons2.gift: ImageVector
    get() {
        // Later reads take this branch and hand back the cached instance instead of running the
        // builder again.
        if (_gift != null) {
            return _gift!!
        }

        // The viewport is 17 by 16 and the default size is 17 by 16 dp, so one path unit equals
        // one dp at default size. For example, the start point (14, 3.99) lands 14 dp from the
        // left edge. If the icon is drawn 34 dp wide, the scale is 2 and that point lands at 28
        // dp.
        _gift = ImageVector.Builder(
            name = "Gift",
            defaultWidth = 17.dp,
            defaultHeight = 16.dp,
            viewportWidth = 17f,
            viewportHeight = 16f
        ).apply {
            // The stroke is null and the line width is 0, so only the fill is painted and the
            // stroke cap, join and miter values have no visible effect. Every contour below shares
            // this one fill colour.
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
                // All coordinates are absolute viewport units. horizontalLineTo keeps the current
                // y and changes only x, so this edge runs leftwards along y 3.99.
                moveTo(14f, 3.99f)
                horizontalLineTo(11.73f)
                // Each curveTo is a cubic Bezier: two control points followed by the end point.
                // The short chains of curves round the corners and loops of the outline.
                curveTo(11.906f, 3.687f, 12f, 3.343f, 12f, 2.992f)
                curveTo(12f, 2.641f, 11.908f, 2.297f, 11.733f, 1.993f)
                curveTo(11.557f, 1.69f, 11.304f, 1.438f, 11f, 1.263f)
                curveTo(10.696f, 1.089f, 10.351f, 0.998f, 10f, 1f)
                curveTo(9.716f, .998f, 9.434f, 1.058f, 9.175f, 1.175f)
                curveTo(8.916f, 1.293f, 8.686f, 1.465f, 8.5f, 1.68f)
                curveTo(8.314f, 1.465f, 8.084f, 1.293f, 7.825f, 1.175f)
                curveTo(7.566f, 1.058f, 7.284f, .998f, 7f, 1f)
                curveTo(6.649f, .998f, 6.304f, 1.089f, 6f, 1.263f)
                curveTo(5.696f, 1.438f, 5.443f, 1.69f, 5.267f, 1.993f)
                curveTo(5.092f, 2.297f, 5f, 2.641f, 5f, 2.992f)
                curveTo(5f, 3.343f, 5.094f, 3.687f, 5.27f, 3.99f)
                horizontalLineTo(3f)
                curveTo(2.803f, 3.99f, 2.608f, 4.028f, 2.426f, 4.104f)
                curveTo(2.244f, 4.179f, 2.078f, 4.289f, 1.939f, 4.429f)
                curveTo(1.799f, 4.568f, 1.689f, 4.734f, 1.614f, 4.916f)
                curveTo(1.538f, 5.098f, 1.5f, 5.293f, 1.5f, 5.49f)
                // verticalLineTo keeps the current x. Here the edge drops from y 5.49 to 7.99 at x
                // 1.5, and the next step shifts inward to x 2.5.
                verticalLineTo(7.99f)
                horizontalLineTo(2.5f)
                verticalLineTo(13.49f)
                curveTo(2.5f, 13.687f, 2.538f, 13.882f, 2.614f, 14.064f)
                curveTo(2.689f, 14.247f, 2.799f, 14.412f, 2.939f, 14.551f)
                curveTo(3.078f, 14.691f, 3.244f, 14.801f, 3.426f, 14.876f)
                curveTo(3.608f, 14.952f, 3.803f, 14.99f, 4f, 14.99f)
                horizontalLineTo(13f)
                curveTo(13.197f, 14.99f, 13.392f, 14.952f, 13.574f, 14.876f)
                curveTo(13.756f, 14.801f, 13.922f, 14.691f, 14.061f, 14.551f)
                curveTo(14.201f, 14.412f, 14.311f, 14.247f, 14.386f, 14.064f)
                curveTo(14.462f, 13.882f, 14.5f, 13.687f, 14.5f, 13.49f)
                verticalLineTo(7.99f)
                horizontalLineTo(15.5f)
                verticalLineTo(5.49f)
                curveTo(15.5f, 5.293f, 15.462f, 5.098f, 15.386f, 4.916f)
                curveTo(15.311f, 4.734f, 15.201f, 4.568f, 15.061f, 4.429f)
                curveTo(14.922f, 4.289f, 14.756f, 4.179f, 14.574f, 4.104f)
                curveTo(14.392f, 4.028f, 14.197f, 3.99f, 14f, 3.99f)
                // close joins back to (14, 3.99). The moveTo that follows starts a new contour
                // inside the same path, so it is filled under the same fill rule rather than drawn
                // as a separate layer.
                close()
                // This contour and the next one lie inside the outer outline. Whether each becomes
                // a cut-out depends on its winding running opposite to the outer contour's.
                moveTo(9f, 2.99f)
                curveTo(9f, 2.792f, 9.059f, 2.599f, 9.169f, 2.434f)
                curveTo(9.278f, 2.27f, 9.435f, 2.142f, 9.617f, 2.066f)
                curveTo(9.8f, 1.99f, 10.001f, 1.971f, 10.195f, 2.009f)
                curveTo(10.389f, 2.048f, 10.567f, 2.143f, 10.707f, 2.283f)
                curveTo(10.847f, 2.423f, 10.942f, 2.601f, 10.981f, 2.795f)
                curveTo(11.019f, 2.989f, 11f, 3.19f, 10.924f, 3.373f)
                curveTo(10.848f, 3.555f, 10.72f, 3.712f, 10.556f, 3.822f)
                curveTo(10.391f, 3.931f, 10.198f, 3.99f, 10f, 3.99f)
                horizontalLineTo(9f)
                verticalLineTo(2.99f)
                close()
                moveTo(7f, 2f)
                curveTo(7.131f, 1.999f, 7.26f, 2.024f, 7.381f, 2.074f)
                curveTo(7.502f, 2.123f, 7.612f, 2.196f, 7.705f, 2.288f)
                curveTo(7.798f, 2.38f, 7.872f, 2.489f, 7.923f, 2.61f)
                curveTo(7.973f, 2.73f, 7.999f, 2.859f, 8f, 2.99f)
                verticalLineTo(3.99f)
                horizontalLineTo(7f)
                curveTo(6.869f, 3.99f, 6.74f, 3.964f, 6.619f, 3.914f)
                curveTo(6.499f, 3.864f, 6.389f, 3.791f, 6.296f, 3.699f)
                curveTo(6.204f, 3.606f, 6.131f, 3.497f, 6.081f, 3.376f)
                curveTo(6.031f, 3.255f, 6.005f, 3.126f, 6.005f, 2.995f)
                curveTo(6.005f, 2.864f, 6.031f, 2.735f, 6.081f, 2.614f)
                curveTo(6.131f, 2.494f, 6.204f, 2.384f, 6.296f, 2.291f)
                curveTo(6.389f, 2.199f, 6.499f, 2.126f, 6.619f, 2.076f)
                curveTo(6.74f, 2.026f, 6.869f, 2f, 7f, 2f)
                close()
                // This contour runs rightwards along its top edge at y 4.99 from x 3 to 8. The
                // outer contour's top edge runs leftwards, so the two windings cancel under the
                // default non-zero rule and this area shows as a hole. Reversing the point order
                // here would fill it in.
                moveTo(2.5f, 5.49f)
                curveTo(2.499f, 5.424f, 2.512f, 5.359f, 2.537f, 5.298f)
                curveTo(2.562f, 5.237f, 2.598f, 5.182f, 2.645f, 5.135f)
                curveTo(2.692f, 5.088f, 2.747f, 5.052f, 2.808f, 5.027f)
                curveTo(2.869f, 5.002f, 2.934f, 4.989f, 3f, 4.99f)
                horizontalLineTo(8f)
                verticalLineTo(6.99f)
                horizontalLineTo(2.5f)
                verticalLineTo(5.49f)
                close()
                // This is the lower inner region, bounded by x 3.5 to 13.5 and y 7.99 to 13.99,
                // with rounded bottom corners built by the curves.
                moveTo(13.5f, 13.49f)
                curveTo(13.501f, 13.556f, 13.488f, 13.621f, 13.463f, 13.682f)
                curveTo(13.438f, 13.743f, 13.402f, 13.799f, 13.355f, 13.845f)
                curveTo(13.309f, 13.892f, 13.253f, 13.928f, 13.192f, 13.953f)
                curveTo(13.131f, 13.978f, 13.066f, 13.991f, 13f, 13.99f)
                horizontalLineTo(4f)
                curveTo(3.934f, 13.991f, 3.869f, 13.978f, 3.808f, 13.953f)
                curveTo(3.747f, 13.928f, 3.692f, 13.892f, 3.645f, 13.845f)
                curveTo(3.598f, 13.799f, 3.562f, 13.743f, 3.537f, 13.682f)
                curveTo(3.512f, 13.621f, 3.499f, 13.556f, 3.5f, 13.49f)
                verticalLineTo(7.99f)
                horizontalLineTo(13.5f)
                verticalLineTo(13.49f)
                close()
                // This is the right-hand inner region, mirroring the left one at 106 across x 8.5:
                // x runs 9 to 14.5 here against 2.5 to 8 there.
                moveTo(14.5f, 6.99f)
                horizontalLineTo(9f)
                verticalLineTo(4.99f)
                horizontalLineTo(14f)
                curveTo(14.066f, 4.989f, 14.131f, 5.002f, 14.192f, 5.027f)
                curveTo(14.253f, 5.052f, 14.309f, 5.088f, 14.355f, 5.135f)
                curveTo(14.402f, 5.182f, 14.438f, 5.237f, 14.463f, 5.298f)
                curveTo(14.488f, 5.359f, 14.501f, 5.424f, 14.5f, 5.49f)
                verticalLineTo(6.99f)
                close()
            }
        }.build()

        // The assignment just above has stored the built vector, so the value is non-null when
        // read here.
        return _gift!!
    }
