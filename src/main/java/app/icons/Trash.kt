/*
 * Builds a 16 by 16 vector trash-can icon on first access and keeps it in a file-private cache, so
 * later reads of the `Icons2.Trash` extension property return the same `ImageVector`. The picture
 * is four filled paths sharing one solid color: two slots, the lid with its handle, and the
 * open-topped body. The getter is the only code that writes the cache, and nothing in the file
 * ever clears it.
 */
package app.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Holds the built icon; null only until the first read of the getter, which fills it and then
 * returns it every time.
 */
private var _trash: ImageVector? = null

val Icons2.Trash: ImageVector
    get() {
        // Once the cache is set, this early return skips the builder, so the path geometry below
        // is built at most once per cached value rather than on every read.
        if (_trash != null) {
            return _trash!!
        }
        // The viewport matches the default size, so one path unit equals one dp; for example, the
        // point (6.5, 12) sits 6.5 dp from the left and 12 dp from the top at the default size.
        _trash = ImageVector.Builder(
            name = "Trash",
            defaultWidth = 16.dp,
            defaultHeight = 16.dp,
            viewportWidth = 16f,
            viewportHeight = 16f
        ).apply {
            // Left slot: a 1-unit-wide bar from x 6 to 7 and y 6 to 12, with each rounded end of
            // radius 0.5 drawn as two short cubic curves.
            path(fill = SolidColor(Color(0xFF016EF4))) {
                moveTo(6.5f, 12f)
                curveTo(6.367f, 12f, 6.24f, 11.947f, 6.146f, 11.854f)
                curveTo(6.053f, 11.76f, 6f, 11.633f, 6f, 11.5f)
                verticalLineTo(6.5f)
                curveTo(6f, 6.367f, 6.053f, 6.24f, 6.146f, 6.146f)
                curveTo(6.24f, 6.053f, 6.367f, 6f, 6.5f, 6f)
                curveTo(6.633f, 6f, 6.76f, 6.053f, 6.854f, 6.146f)
                curveTo(6.947f, 6.24f, 7f, 6.367f, 7f, 6.5f)
                verticalLineTo(11.5f)
                curveTo(7f, 11.633f, 6.947f, 11.76f, 6.854f, 11.854f)
                curveTo(6.76f, 11.947f, 6.633f, 12f, 6.5f, 12f)
                close()
            }
            // Right slot: the same bar shifted 3 units right, spanning x 9 to 10, so the two slots
            // are 2 units apart inside the body.
            path(fill = SolidColor(Color(0xFF016EF4))) {
                moveTo(9.5f, 12f)
                curveTo(9.367f, 12f, 9.24f, 11.947f, 9.146f, 11.854f)
                curveTo(9.053f, 11.76f, 9f, 11.633f, 9f, 11.5f)
                verticalLineTo(6.5f)
                curveTo(9f, 6.367f, 9.053f, 6.24f, 9.146f, 6.146f)
                curveTo(9.24f, 6.053f, 9.367f, 6f, 9.5f, 6f)
                curveTo(9.633f, 6f, 9.76f, 6.053f, 9.854f, 6.146f)
                curveTo(9.947f, 6.24f, 10f, 6.367f, 10f, 6.5f)
                verticalLineTo(11.5f)
                curveTo(10f, 11.633f, 9.947f, 11.76f, 9.854f, 11.854f)
                curveTo(9.76f, 11.947f, 9.633f, 12f, 9.5f, 12f)
                close()
            }
            // Lid and handle in one path: a 1-unit-tall bar from x 2 to 14 and y 3 to 4, rising
            // between x 5 and 11 into a handle whose top edge is at y 1.
            path(fill = SolidColor(Color(0xFF016EF4))) {
                moveTo(13.5f, 3f)
                horizontalLineTo(11f)
                verticalLineTo(2.5f)
                curveTo(11f, 2.303f, 10.962f, 2.108f, 10.886f, 1.926f)
                curveTo(10.811f, 1.744f, 10.701f, 1.578f, 10.561f, 1.439f)
                curveTo(10.422f, 1.299f, 10.256f, 1.189f, 10.074f, 1.114f)
                curveTo(9.892f, 1.038f, 9.697f, 1f, 9.5f, 1f)
                horizontalLineTo(6.5f)
                curveTo(6.303f, 1f, 6.108f, 1.038f, 5.926f, 1.114f)
                curveTo(5.744f, 1.189f, 5.578f, 1.299f, 5.439f, 1.439f)
                curveTo(5.299f, 1.578f, 5.189f, 1.744f, 5.114f, 1.926f)
                curveTo(5.038f, 2.108f, 5f, 2.303f, 5f, 2.5f)
                verticalLineTo(3f)
                horizontalLineTo(2.5f)
                curveTo(2.367f, 3f, 2.24f, 3.053f, 2.146f, 3.146f)
                curveTo(2.053f, 3.24f, 2f, 3.367f, 2f, 3.5f)
                curveTo(2f, 3.633f, 2.053f, 3.76f, 2.146f, 3.854f)
                curveTo(2.24f, 3.947f, 2.367f, 4f, 2.5f, 4f)
                horizontalLineTo(13.5f)
                curveTo(13.633f, 4f, 13.76f, 3.947f, 13.854f, 3.854f)
                curveTo(13.947f, 3.76f, 14f, 3.633f, 14f, 3.5f)
                curveTo(14f, 3.367f, 13.947f, 3.24f, 13.854f, 3.146f)
                curveTo(13.76f, 3.053f, 13.633f, 3f, 13.5f, 3f)
                close()
                // The second subpath traces the inside edge of the handle (x 6 to 10, y 2 to 3) in
                // the opposite direction to the outer outline. Under the default non-zero fill
                // this leaves the handle hollow, with a 1-unit wall.
                moveTo(6f, 3f)
                verticalLineTo(2.5f)
                curveTo(5.999f, 2.434f, 6.012f, 2.369f, 6.037f, 2.308f)
                curveTo(6.062f, 2.247f, 6.098f, 2.192f, 6.145f, 2.145f)
                curveTo(6.192f, 2.098f, 6.247f, 2.062f, 6.308f, 2.037f)
                curveTo(6.369f, 2.012f, 6.434f, 1.999f, 6.5f, 2f)
                horizontalLineTo(9.5f)
                curveTo(9.566f, 1.999f, 9.631f, 2.012f, 9.692f, 2.037f)
                curveTo(9.753f, 2.062f, 9.808f, 2.098f, 9.855f, 2.145f)
                curveTo(9.902f, 2.192f, 9.938f, 2.247f, 9.963f, 2.308f)
                curveTo(9.988f, 2.369f, 10.001f, 2.434f, 10f, 2.5f)
                verticalLineTo(3f)
                horizontalLineTo(6f)
                close()
            }
            // Body: a U shape with 1-unit walls from x 3 to 4 and 12 to 13, running from y 5 down
            // to a bottom edge at y 15. Its open top leaves a 1-unit gap below the lid bar, which
            // ends at y 4.
            path(fill = SolidColor(Color(0xFF016EF4))) {
                moveTo(11.5f, 15f)
                horizontalLineTo(4.5f)
                curveTo(4.102f, 15f, 3.721f, 14.841f, 3.44f, 14.56f)
                curveTo(3.159f, 14.279f, 3f, 13.898f, 3f, 13.5f)
                verticalLineTo(5f)
                horizontalLineTo(4f)
                verticalLineTo(13.5f)
                curveTo(4f, 13.633f, 4.053f, 13.76f, 4.147f, 13.853f)
                curveTo(4.24f, 13.947f, 4.367f, 14f, 4.5f, 14f)
                horizontalLineTo(11.5f)
                curveTo(11.633f, 14f, 11.76f, 13.947f, 11.853f, 13.853f)
                curveTo(11.947f, 13.76f, 12f, 13.633f, 12f, 13.5f)
                verticalLineTo(5f)
                horizontalLineTo(13f)
                verticalLineTo(13.5f)
                curveTo(13f, 13.898f, 12.841f, 14.279f, 12.56f, 14.56f)
                curveTo(12.279f, 14.841f, 11.898f, 15f, 11.5f, 15f)
                close()
            }
        }.build()

        // The cache was assigned just above, so this non-null assertion holds on the first call.
        return _trash!!
    }
