/*
 * Supplies a 16 by 16 outlined five-point star icon as an Icons2 extension property, built once
 * and cached in a file-private variable. The getter tests the cache with an explicit null check,
 * builds the vector and stores it through also. It then reads the variable back to return it, so
 * the return depends on that store having happened first.
 */
package app.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Null before the first read of starOutline; afterwards it holds the instance the getter returns.
 */
private var starOutlineVector: ImageVector? = null

internal val Icons2.starOutline: ImageVector
    get() {
        if (starOutlineVector != null) {
            // The assertion holds because the variable was just checked as non-null.
            return starOutlineVector!!
        }

        // The built vector is not returned directly; it reaches the caller only through the
        // variable assigned in also.
        ImageVector.Builder(
            name = "StarOutline",
            defaultWidth = 16.dp,
            defaultHeight = 16.dp,
            viewportWidth = 16f,
            viewportHeight = 16f,
        ).apply {
            // group() is called with default arguments, which apply no rotation, scale,
            // translation or clip, so the path renders as if it were added directly.
            group() {
                path(
                    fill = SolidColor(Color(0xff37608C)),
                ) {
                    // Outer star silhouette, traced clockwise on screen from the bottom-right
                    // point at 11.43,15.07, with the top point at 8,0.93 and each tip rounded by
                    // curves.
                    moveTo(11.43f, 15.07f)
                    curveTo(11.18f, 15.07f, 10.93f, 15.01f, 10.7f, 14.88f)
                    lineTo(8f, 13.38f)
                    lineTo(5.3f, 14.87f)
                    curveTo(4.79f, 15.15f, 4.18f, 15.12f, 3.71f, 14.78f)
                    curveTo(3.24f, 14.44f, 3f, 13.89f, 3.09f, 13.32f)
                    lineTo(3.62f, 10.05f)
                    lineTo(1.32f, 7.69f)
                    curveTo(0.93f, 7.28f, 0.8f, 6.7f, 0.97f, 6.16f)
                    curveTo(1.14f, 5.62f, 1.61f, 5.24f, 2.17f, 5.15f)
                    lineTo(5.29f, 4.67f)
                    lineTo(6.64f, 1.8f)
                    curveTo(6.89f, 1.26f, 7.41f, 0.93f, 8f, 0.93f)
                    curveTo(8.59f, 0.93f, 9.11f, 1.26f, 9.36f, 1.8f)
                    lineTo(10.71f, 4.68f)
                    lineTo(13.83f, 5.16f)
                    curveTo(14.39f, 5.25f, 14.85f, 5.63f, 15.03f, 6.17f)
                    curveTo(15.21f, 6.71f, 15.08f, 7.29f, 14.68f, 7.69f)
                    lineTo(12.38f, 10.05f)
                    lineTo(12.91f, 13.32f)
                    curveTo(13f, 13.89f, 12.77f, 14.45f, 12.29f, 14.79f)
                    curveTo(12.03f, 14.97f, 11.73f, 15.07f, 11.43f, 15.07f)
                    close()
                    // Inner star, traced counter-clockwise from the bottom notch at 8,12.24, with
                    // its top point at 8,1.93, one unit below the outer one. The opposite winding
                    // makes it a hole under the default non-zero fill, leaving only the outline.
                    moveTo(8f, 12.24f)
                    lineTo(11.18f, 14f)
                    curveTo(11.35f, 14.09f, 11.55f, 14.08f, 11.71f, 13.97f)
                    curveTo(11.87f, 13.86f, 11.95f, 13.67f, 11.92f, 13.48f)
                    lineTo(11.3f, 9.71f)
                    lineTo(13.96f, 6.99f)
                    curveTo(14.09f, 6.85f, 14.14f, 6.66f, 14.08f, 6.48f)
                    curveTo(14.02f, 6.3f, 13.87f, 6.17f, 13.68f, 6.14f)
                    lineTo(10.03f, 5.58f)
                    lineTo(8.45f, 2.22f)
                    curveTo(8.33f, 1.95f, 8.07f, 1.93f, 8f, 1.93f)
                    curveTo(7.93f, 1.93f, 7.67f, 1.95f, 7.55f, 2.22f)
                    lineTo(5.97f, 5.59f)
                    lineTo(2.32f, 6.15f)
                    curveTo(2.13f, 6.17f, 1.98f, 6.3f, 1.92f, 6.48f)
                    curveTo(1.86f, 6.66f, 1.91f, 6.85f, 2.04f, 6.99f)
                    lineTo(4.7f, 9.71f)
                    lineTo(4.08f, 13.48f)
                    curveTo(4.05f, 13.67f, 4.12f, 13.86f, 4.29f, 13.97f)
                    curveTo(4.44f, 14.09f, 4.64f, 14.1f, 4.82f, 14f)
                    lineTo(8f, 12.24f)
                    close()
                }
            }
        }.build().also {
            starOutlineVector = it
        }

        // Non-null here because also assigned the just-built vector.
        return starOutlineVector!!
    }
