/*
 * Supplies a 16 by 16 plus-sign vector icon as an extension property on Icons2. The first read
 * builds one filled path with ImageVector.Builder, stores the result in a file-private variable
 * and returns it. Every later read returns that same stored instance.
 */
package app.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Cache for the built icon. It is null until the first read of plus, and afterwards holds the
 * instance the getter returns.
 */
private var plusVector: ImageVector? = null

internal val Icons2.plus: ImageVector
    get() {
        // Returning early on a cache hit skips rebuilding the path data.
        plusVector?.let {
            return it
        }

        // The default size equals the viewport, so at natural size one path unit maps to one dp.
        return ImageVector.Builder(
            name = "Plus",
            defaultWidth = 16.dp,
            defaultHeight = 16.dp,
            viewportWidth = 16f,
            viewportHeight = 16f,
        ).apply {
            path(
                fill = SolidColor(Color(0xff37608C)),
            ) {
                // A single closed subpath traces the cross clockwise on screen, starting from the
                // right tip. Both arms run from 3 to 13, the vertical bar spans x 7.5 to 8.5, the
                // horizontal bar spans y 7.46 to 8.46, and curves round each arm end.
                moveTo(13f, 7.96f)
                curveTo(13f, 8.093f, 12.947f, 8.219f, 12.853f, 8.313f)
                curveTo(12.759f, 8.407f, 12.632f, 8.46f, 12.5f, 8.46f)
                horizontalLineTo(8.5f)
                verticalLineTo(12.5f)
                curveTo(8.5f, 12.632f, 8.447f, 12.759f, 8.353f, 12.853f)
                curveTo(8.259f, 12.947f, 8.133f, 13f, 8f, 13f)
                curveTo(7.934f, 13.001f, 7.869f, 12.988f, 7.808f, 12.963f)
                curveTo(7.747f, 12.938f, 7.692f, 12.902f, 7.645f, 12.855f)
                curveTo(7.598f, 12.809f, 7.562f, 12.753f, 7.537f, 12.692f)
                curveTo(7.512f, 12.631f, 7.499f, 12.566f, 7.5f, 12.5f)
                verticalLineTo(8.46f)
                horizontalLineTo(3.5f)
                curveTo(3.368f, 8.46f, 3.241f, 8.407f, 3.147f, 8.313f)
                curveTo(3.053f, 8.219f, 3f, 8.093f, 3f, 7.96f)
                curveTo(2.999f, 7.894f, 3.012f, 7.829f, 3.037f, 7.768f)
                curveTo(3.062f, 7.707f, 3.098f, 7.652f, 3.145f, 7.605f)
                curveTo(3.192f, 7.558f, 3.247f, 7.522f, 3.308f, 7.497f)
                curveTo(3.369f, 7.472f, 3.434f, 7.459f, 3.5f, 7.46f)
                horizontalLineTo(7.5f)
                verticalLineTo(3.5f)
                curveTo(7.499f, 3.434f, 7.512f, 3.369f, 7.537f, 3.308f)
                curveTo(7.562f, 3.247f, 7.598f, 3.192f, 7.645f, 3.145f)
                curveTo(7.692f, 3.098f, 7.747f, 3.062f, 7.808f, 3.037f)
                curveTo(7.869f, 3.012f, 7.934f, 2.999f, 8f, 3f)
                curveTo(8.133f, 3f, 8.259f, 3.053f, 8.353f, 3.147f)
                curveTo(8.447f, 3.241f, 8.5f, 3.368f, 8.5f, 3.5f)
                verticalLineTo(7.46f)
                horizontalLineTo(12.5f)
                curveTo(12.566f, 7.459f, 12.631f, 7.472f, 12.692f, 7.497f)
                curveTo(12.753f, 7.522f, 12.809f, 7.558f, 12.855f, 7.605f)
                curveTo(12.902f, 7.652f, 12.938f, 7.707f, 12.963f, 7.768f)
                curveTo(12.988f, 7.829f, 13.001f, 7.894f, 13f, 7.96f)
                close()
            }
        }.build().also {
            // Storing the built vector here is what lets the early return at the top of the getter
            // take effect on the next read.
            plusVector = it
        }
    }
