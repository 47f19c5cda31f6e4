/*
 * Supplies a 16 by 16 product icon as a cached extension property on Icons2. The first read builds
 * an ImageVector from two filled paths of one colour, stores it in a file-private variable and
 * returns it, and later reads return that stored instance. The first path draws a box outline with
 * a wider lid, and the second draws a short bar inside the box.
 */
package app.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Null until the first read of product; afterwards it holds the single shared instance.
 */
private var productVector: ImageVector? = null

internal val Icons2.product: ImageVector
    get() {
        productVector?.let {
            return it
        }

        return ImageVector.Builder(
            name = "Product",
            defaultWidth = 16.dp,
            defaultHeight = 16.dp,
            viewportWidth = 16f,
            viewportHeight = 16f,
        ).apply {
            // Holds three subpaths: the outer silhouette, the body interior and the lid interior.
            // The outer one runs counter-clockwise on screen (from 13.5,2 leftward, then down),
            // while both inner ones run clockwise (from 13,12.5 leftward, then up). Under the
            // default non-zero fill the inner ones therefore become holes, leaving a 1-unit wall,
            // for example between x 2 and 3 on the body's left side.
            path(
                fill = SolidColor(Color(0xff764CF6)),
            ) {
                moveTo(13.5f, 2f)
                horizontalLineTo(2.5f)
                curveTo(2.102f, 2f, 1.721f, 2.158f, 1.439f, 2.439f)
                curveTo(1.158f, 2.721f, 1f, 3.102f, 1f, 3.5f)
                // The steps at y 6 narrow the silhouette from x 1 to 15 for the lid to x 2 to 14
                // for the body.
                verticalLineTo(6f)
                horizontalLineTo(2f)
                verticalLineTo(12.5f)
                curveTo(2f, 12.898f, 2.158f, 13.279f, 2.439f, 13.561f)
                curveTo(2.721f, 13.842f, 3.102f, 14f, 3.5f, 14f)
                horizontalLineTo(12.5f)
                curveTo(12.898f, 14f, 13.279f, 13.842f, 13.561f, 13.561f)
                curveTo(13.842f, 13.279f, 14f, 12.898f, 14f, 12.5f)
                verticalLineTo(6f)
                horizontalLineTo(15f)
                verticalLineTo(3.5f)
                curveTo(15f, 3.102f, 14.842f, 2.721f, 14.561f, 2.439f)
                curveTo(14.279f, 2.158f, 13.898f, 2f, 13.5f, 2f)
                close()
                // The body hole spans x 3 to 13 and y 6 to 13, so it starts one unit below the lid
                // hole's bottom edge at y 5, leaving a filled strip between them.
                moveTo(13f, 12.5f)
                curveTo(13f, 12.633f, 12.947f, 12.76f, 12.854f, 12.854f)
                curveTo(12.76f, 12.947f, 12.633f, 13f, 12.5f, 13f)
                horizontalLineTo(3.5f)
                curveTo(3.367f, 13f, 3.24f, 12.947f, 3.146f, 12.854f)
                curveTo(3.053f, 12.76f, 3f, 12.633f, 3f, 12.5f)
                verticalLineTo(6f)
                horizontalLineTo(13f)
                verticalLineTo(12.5f)
                close()
                moveTo(14f, 5f)
                horizontalLineTo(2f)
                verticalLineTo(3.5f)
                curveTo(2f, 3.367f, 2.053f, 3.24f, 2.146f, 3.146f)
                curveTo(2.24f, 3.053f, 2.367f, 3f, 2.5f, 3f)
                horizontalLineTo(13.5f)
                curveTo(13.633f, 3f, 13.76f, 3.053f, 13.854f, 3.146f)
                curveTo(13.947f, 3.24f, 14f, 3.367f, 14f, 3.5f)
                verticalLineTo(5f)
                close()
            }
            // A separate path in the same colour draws a bar from x 5 to 11 between y 7 and 8. It
            // lies inside the body hole, and because it is its own path the first path's winding
            // does not cut it out.
            path(
                fill = SolidColor(Color(0xff764CF6)),
            ) {
                moveTo(11f, 7.5f)
                curveTo(11f, 7.633f, 10.947f, 7.76f, 10.854f, 7.854f)
                curveTo(10.76f, 7.947f, 10.633f, 8f, 10.5f, 8f)
                horizontalLineTo(5.5f)
                curveTo(5.43f, 7.999f, 5.362f, 7.983f, 5.298f, 7.955f)
                curveTo(5.235f, 7.926f, 5.178f, 7.885f, 5.131f, 7.833f)
                curveTo(5.084f, 7.782f, 5.048f, 7.721f, 5.026f, 7.655f)
                curveTo(5.003f, 7.589f, 4.995f, 7.519f, 5f, 7.45f)
                curveTo(5.012f, 7.326f, 5.071f, 7.212f, 5.163f, 7.128f)
                curveTo(5.255f, 7.045f, 5.376f, 6.999f, 5.5f, 7f)
                horizontalLineTo(10.5f)
                curveTo(10.633f, 7f, 10.76f, 7.053f, 10.854f, 7.146f)
                curveTo(10.947f, 7.24f, 11f, 7.367f, 11f, 7.5f)
                close()
            }
        }.build().also {
            // Caches the result for the early return at the top of the getter.
            productVector = it
        }
    }
