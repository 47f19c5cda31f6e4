/*
 * Supplies a 16 by 16 magnifier icon as an Icons2 extension property. The first read builds one
 * filled path, keeps it in a file-private variable and returns it, and every later read returns
 * that same ImageVector.
 */
package app.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Holds the built icon after the first read; null before.
 */
private var searchVector: ImageVector? = null

internal val Icons2.search: ImageVector
    get() {
        searchVector?.let {
            return it
        }

        return ImageVector.Builder(
            name = "Search",
            defaultWidth = 16.dp,
            defaultHeight = 16.dp,
            viewportWidth = 16f,
            viewportHeight = 16f,
        ).apply {
            // The lens is a ring of width 1 centred near 6.987,6.987. The outer subpath follows a
            // radius of about 6 (x reaches 12.987) and joins the handle, while the inner one has
            // radius 5 (x reaches 11.987).
            path(
                fill = SolidColor(Color(0xff37608C)),
            ) {
                // Starts at the handle's far end and runs along one edge to the lens at
                // 11.567,10.857. It then circles counter-clockwise on screen back to 10.867,11.567
                // and returns along the other edge, ending in a rounded cap near 14.4,14.4.
                moveTo(14.727f, 14.017f)
                lineTo(11.567f, 10.857f)
                curveTo(12.489f, 9.779f, 12.993f, 8.406f, 12.987f, 6.987f)
                curveTo(12.986f, 5.622f, 12.519f, 4.299f, 11.663f, 3.235f)
                curveTo(10.806f, 2.172f, 9.613f, 1.432f, 8.28f, 1.14f)
                curveTo(6.946f, 0.847f, 5.553f, 1.018f, 4.33f, 1.624f)
                curveTo(3.107f, 2.231f, 2.128f, 3.237f, 1.554f, 4.476f)
                curveTo(0.981f, 5.715f, 0.848f, 7.112f, 1.176f, 8.437f)
                curveTo(1.505f, 9.762f, 2.276f, 10.935f, 3.363f, 11.762f)
                curveTo(4.449f, 12.589f, 5.785f, 13.021f, 7.149f, 12.985f)
                curveTo(8.514f, 12.95f, 9.826f, 12.45f, 10.867f, 11.567f)
                lineTo(14.027f, 14.727f)
                curveTo(14.122f, 14.82f, 14.249f, 14.872f, 14.381f, 14.871f)
                curveTo(14.513f, 14.87f, 14.64f, 14.817f, 14.732f, 14.722f)
                curveTo(14.825f, 14.628f, 14.877f, 14.501f, 14.876f, 14.369f)
                curveTo(14.875f, 14.237f, 14.822f, 14.11f, 14.727f, 14.017f)
                close()
                // Traced clockwise, opposite to the outer subpath, so the default non-zero fill
                // leaves the lens interior empty.
                moveTo(6.987f, 11.987f)
                curveTo(5.998f, 11.987f, 5.032f, 11.694f, 4.21f, 11.145f)
                curveTo(3.387f, 10.595f, 2.746f, 9.814f, 2.368f, 8.901f)
                curveTo(1.99f, 7.987f, 1.891f, 6.982f, 2.083f, 6.012f)
                curveTo(2.276f, 5.042f, 2.753f, 4.151f, 3.452f, 3.452f)
                curveTo(4.151f, 2.753f, 5.042f, 2.276f, 6.012f, 2.083f)
                curveTo(6.982f, 1.891f, 7.987f, 1.99f, 8.901f, 2.368f)
                curveTo(9.814f, 2.746f, 10.595f, 3.387f, 11.145f, 4.21f)
                curveTo(11.694f, 5.032f, 11.987f, 5.999f, 11.987f, 6.987f)
                curveTo(11.987f, 8.313f, 11.46f, 9.585f, 10.522f, 10.522f)
                curveTo(9.585f, 11.46f, 8.313f, 11.987f, 6.987f, 11.987f)
                close()
            }
        }.build().also {
            // Caches the result so the next read returns it at the early exit.
            searchVector = it
        }
    }
