/*
 * Lazily builds a 17 by 16 dp vector icon of three horizontal bars, each carrying a ring-shaped
 * knob, and keeps it in a file-private nullable variable so every later read returns the same
 * ImageVector. The getter is the only writer of that variable. All three paths use the same solid
 * fill, no stroke, and the default non-zero fill rule. The rows are centred at y 3.24, 7.74 and
 * 12.24, 4.5 units apart. Their knobs sit at x 5.117, 11.217 and 5.117, which staggers the middle
 * one to the right.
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

val Icons2.FilterAlt: ImageVector
    get() {
        // The cache is null only before the first access, so the path building below runs once and
        // later reads skip straight to the cached value.
        if (cachedFilterAlt != null) return cachedFilterAlt!!
        // The viewport matches the dp size (17 by 16), so one path unit draws as one dp and the
        // coordinates below can be read directly as dp offsets.
        cachedFilterAlt = ImageVector.Builder(
            name = "FilterAlt",
            defaultWidth = 17.dp,
            defaultHeight = 16.dp,
            viewportWidth = 17f,
            viewportHeight = 16f
        ).apply {
            // The first row is a 1-unit-tall bar from x 1.167 to 15.167 between y 2.74 and 3.74,
            // merged with a knob of outer radius 2.24 centred at (5.117, 3.24). The knob spans y 1
            // to 5.48.
            path(
                fill = SolidColor(Color(0xFF37608C)),
                stroke = null,
                fillAlpha = 1f,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4f,
                pathFillType = DefaultFillType
            ) {
                // The outline runs leftward along the top edge and bulges up over the knob, where
                // the circle of radius 2.24 crosses y 2.74 about 2.18 units either side of 5.117
                // (x 2.937 and 7.297). It then comes back rightward along the bottom.
                moveTo(14.667f, 2.74f)
                horizontalLineTo(7.297f)
                curveTo(7.184f, 2.246f, 6.908f, 1.805f, 6.511f, 1.488f)
                curveTo(6.115f, 1.172f, 5.624f, 1f, 5.117f, 1f)
                curveTo(4.61f, 1f, 4.118f, 1.172f, 3.722f, 1.488f)
                curveTo(3.326f, 1.805f, 3.049f, 2.246f, 2.937f, 2.74f)
                horizontalLineTo(1.667f)
                // These four curves round the left end into a half-circle of radius 0.5 about
                // (1.667, 3.24). The four at the end of this subpath do the same on the right
                // about (14.667, 3.24).
                curveTo(1.534f, 2.74f, 1.407f, 2.793f, 1.313f, 2.887f)
                curveTo(1.219f, 2.98f, 1.167f, 3.108f, 1.167f, 3.24f)
                curveTo(1.167f, 3.373f, 1.219f, 3.5f, 1.313f, 3.594f)
                curveTo(1.407f, 3.687f, 1.534f, 3.74f, 1.667f, 3.74f)
                horizontalLineTo(2.937f)
                curveTo(3.049f, 4.234f, 3.326f, 4.676f, 3.722f, 4.992f)
                curveTo(4.118f, 5.308f, 4.61f, 5.48f, 5.117f, 5.48f)
                curveTo(5.624f, 5.48f, 6.115f, 5.308f, 6.511f, 4.992f)
                curveTo(6.908f, 4.676f, 7.184f, 4.234f, 7.297f, 3.74f)
                horizontalLineTo(14.667f)
                curveTo(14.799f, 3.74f, 14.927f, 3.687f, 15.02f, 3.594f)
                curveTo(15.114f, 3.5f, 15.167f, 3.373f, 15.167f, 3.24f)
                curveTo(15.167f, 3.108f, 15.114f, 2.98f, 15.02f, 2.887f)
                curveTo(14.927f, 2.793f, 14.799f, 2.74f, 14.667f, 2.74f)
                close()
                // The second subpath is a circle of radius 1.24 around the same centre, wound
                // opposite to the outer outline. Under the non-zero rule this cuts a hole and
                // leaves a ring 1 unit thick. Reversing its direction would fill the knob solid.
                moveTo(5.117f, 4.48f)
                curveTo(4.872f, 4.48f, 4.632f, 4.407f, 4.428f, 4.271f)
                curveTo(4.224f, 4.135f, 4.065f, 3.941f, 3.971f, 3.715f)
                curveTo(3.877f, 3.488f, 3.853f, 3.239f, 3.901f, 2.998f)
                curveTo(3.948f, 2.758f, 4.067f, 2.537f, 4.24f, 2.363f)
                curveTo(4.413f, 2.19f, 4.634f, 2.072f, 4.875f, 2.024f)
                curveTo(5.115f, 1.976f, 5.365f, 2.001f, 5.591f, 2.095f)
                curveTo(5.818f, 2.188f, 6.012f, 2.347f, 6.148f, 2.551f)
                curveTo(6.284f, 2.755f, 6.357f, 2.995f, 6.357f, 3.24f)
                curveTo(6.355f, 3.568f, 6.224f, 3.883f, 5.992f, 4.115f)
                curveTo(5.76f, 4.347f, 5.445f, 4.478f, 5.117f, 4.48f)
                close()
            }
            // The second row repeats the first shape 4.5 units lower. Its knob is moved right to
            // centre (11.217, 7.74), so the bar gaps shift to x 9.037 and 13.397.
            path(
                fill = SolidColor(Color(0xFF37608C)),
                stroke = null,
                fillAlpha = 1f,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4f,
                pathFillType = DefaultFillType
            ) {
                // Same winding as the first row: leftward across the top and over the knob, then
                // rightward along the bottom with rounded ends.
                moveTo(14.667f, 7.24f)
                horizontalLineTo(13.397f)
                curveTo(13.284f, 6.746f, 13.007f, 6.305f, 12.611f, 5.988f)
                curveTo(12.215f, 5.672f, 11.724f, 5.5f, 11.217f, 5.5f)
                curveTo(10.71f, 5.5f, 10.218f, 5.672f, 9.822f, 5.988f)
                curveTo(9.426f, 6.305f, 9.149f, 6.746f, 9.037f, 7.24f)
                horizontalLineTo(1.667f)
                curveTo(1.534f, 7.24f, 1.407f, 7.293f, 1.313f, 7.387f)
                curveTo(1.219f, 7.48f, 1.167f, 7.608f, 1.167f, 7.74f)
                curveTo(1.167f, 7.873f, 1.219f, 8f, 1.313f, 8.094f)
                curveTo(1.407f, 8.187f, 1.534f, 8.24f, 1.667f, 8.24f)
                horizontalLineTo(9.037f)
                curveTo(9.149f, 8.734f, 9.426f, 9.176f, 9.822f, 9.492f)
                curveTo(10.218f, 9.808f, 10.71f, 9.98f, 11.217f, 9.98f)
                curveTo(11.724f, 9.98f, 12.215f, 9.808f, 12.611f, 9.492f)
                curveTo(13.007f, 9.176f, 13.284f, 8.734f, 13.397f, 8.24f)
                horizontalLineTo(14.667f)
                curveTo(14.799f, 8.24f, 14.927f, 8.187f, 15.02f, 8.094f)
                curveTo(15.114f, 8f, 15.167f, 7.873f, 15.167f, 7.74f)
                curveTo(15.167f, 7.608f, 15.114f, 7.48f, 15.02f, 7.387f)
                curveTo(14.927f, 7.293f, 14.799f, 7.24f, 14.667f, 7.24f)
                close()
                // The inner hole here has radius 1.24 about (11.217, 7.74), again wound opposite
                // so the knob renders as a ring.
                moveTo(11.217f, 8.98f)
                curveTo(10.972f, 8.98f, 10.732f, 8.907f, 10.528f, 8.771f)
                curveTo(10.324f, 8.635f, 10.165f, 8.441f, 10.071f, 8.215f)
                curveTo(9.977f, 7.988f, 9.953f, 7.739f, 10.001f, 7.498f)
                curveTo(10.048f, 7.258f, 10.167f, 7.037f, 10.34f, 6.863f)
                curveTo(10.513f, 6.69f, 10.734f, 6.572f, 10.975f, 6.524f)
                curveTo(11.215f, 6.476f, 11.465f, 6.501f, 11.691f, 6.595f)
                curveTo(11.918f, 6.688f, 12.111f, 6.847f, 12.248f, 7.051f)
                curveTo(12.384f, 7.255f, 12.457f, 7.495f, 12.457f, 7.74f)
                curveTo(12.457f, 8.069f, 12.326f, 8.384f, 12.094f, 8.617f)
                curveTo(11.861f, 8.849f, 11.546f, 8.98f, 11.217f, 8.98f)
                close()
            }
            // The third row is the first row shifted down by 9 units, with its knob back at x
            // 5.117, centred at (5.117, 12.24).
            path(
                fill = SolidColor(Color(0xFF37608C)),
                stroke = null,
                fillAlpha = 1f,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4f,
                pathFillType = DefaultFillType
            ) {
                // Every y value is the first row's value plus 9, for example 2.74 becomes 11.74
                // and 1 becomes 10.
                moveTo(14.667f, 11.74f)
                horizontalLineTo(7.297f)
                curveTo(7.184f, 11.246f, 6.908f, 10.804f, 6.511f, 10.488f)
                curveTo(6.115f, 10.172f, 5.624f, 10f, 5.117f, 10f)
                curveTo(4.61f, 10f, 4.118f, 10.172f, 3.722f, 10.488f)
                curveTo(3.326f, 10.804f, 3.049f, 11.246f, 2.937f, 11.74f)
                horizontalLineTo(1.667f)
                curveTo(1.534f, 11.74f, 1.407f, 11.793f, 1.313f, 11.887f)
                curveTo(1.219f, 11.98f, 1.167f, 12.108f, 1.167f, 12.24f)
                curveTo(1.167f, 12.373f, 1.219f, 12.5f, 1.313f, 12.594f)
                curveTo(1.407f, 12.687f, 1.534f, 12.74f, 1.667f, 12.74f)
                horizontalLineTo(2.937f)
                curveTo(3.049f, 13.234f, 3.326f, 13.676f, 3.722f, 13.992f)
                curveTo(4.118f, 14.308f, 4.61f, 14.48f, 5.117f, 14.48f)
                curveTo(5.624f, 14.48f, 6.115f, 14.308f, 6.511f, 13.992f)
                curveTo(6.908f, 13.676f, 7.184f, 13.234f, 7.297f, 12.74f)
                horizontalLineTo(14.667f)
                curveTo(14.799f, 12.74f, 14.927f, 12.687f, 15.02f, 12.594f)
                curveTo(15.114f, 12.5f, 15.167f, 12.373f, 15.167f, 12.24f)
                curveTo(15.167f, 12.108f, 15.114f, 11.98f, 15.02f, 11.887f)
                curveTo(14.927f, 11.793f, 14.799f, 11.74f, 14.667f, 11.74f)
                close()
                // The hole's bottom point 13.48 is the centre 12.24 plus the inner radius 1.24.
                moveTo(5.117f, 13.48f)
                curveTo(4.872f, 13.48f, 4.632f, 13.407f, 4.428f, 13.271f)
                curveTo(4.224f, 13.135f, 4.065f, 12.941f, 3.971f, 12.715f)
                curveTo(3.877f, 12.488f, 3.853f, 12.239f, 3.901f, 11.998f)
                curveTo(3.948f, 11.758f, 4.067f, 11.537f, 4.24f, 11.363f)
                curveTo(4.413f, 11.19f, 4.634f, 11.072f, 4.875f, 11.024f)
                curveTo(5.115f, 10.976f, 5.365f, 11.001f, 5.591f, 11.094f)
                curveTo(5.818f, 11.188f, 6.012f, 11.347f, 6.148f, 11.551f)
                curveTo(6.284f, 11.755f, 6.357f, 11.995f, 6.357f, 12.24f)
                curveTo(6.355f, 12.568f, 6.224f, 12.883f, 5.992f, 13.115f)
                curveTo(5.76f, 13.347f, 5.445f, 13.479f, 5.117f, 13.48f)
                close()
            }
        }.build()
        // The non-null assertion holds because the assignment above ran either on this call or on
        // an earlier one.
        return cachedFilterAlt!!
    }

/** Backing field for Icons2.FilterAlt */
private var cachedFilterAlt: ImageVector? = null
