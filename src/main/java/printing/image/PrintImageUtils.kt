/*
 * Prepares images for printing: one method pads a bitmap with a white band below it, the other
 * picks PDF or PNG output from the current user's printer type.
 */
package printing.image

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import app.printer.FileExtension
import app.printer.PrinterType
import app.util.SessionManager

object PrintImageUtils {
    @JvmStatic
    fun appendWhiteSpace(sourceBitmap: Bitmap, whiteSpaceHeight: Int = 120): Bitmap {
        // The non-null assertion throws if the source bitmap has no config.
        val combinedBitmap = Bitmap.createBitmap(
            sourceBitmap.width,
            sourceBitmap.height + whiteSpaceHeight,
            sourceBitmap.config!!
        )
        val canvas = Canvas(combinedBitmap)

        val paint = Paint()
        paint.apply {
            strokeWidth = whiteSpaceHeight.toFloat()
            color = Color.WHITE
        }

        canvas.drawBitmap(sourceBitmap, 0f, 0f, null)
        // Stroke width equals the pad height and the line sits at the pad's middle, so it paints
        // the whole band; e.g. a 100px image with 120 padding draws at y=160, covering 100 to 220.
        canvas.drawLine(
            sourceBitmap.width.toFloat(),
            sourceBitmap.height + (whiteSpaceHeight / 2).toFloat(),
            0f,
            sourceBitmap.height + (whiteSpaceHeight / 2).toFloat(),
            paint
        )
        // The source is recycled here, so callers must use only the returned bitmap.
        sourceBitmap.recycle()
        return combinedBitmap
    }

    @JvmStatic
    fun getOutputFormat(): FileExtension {
        // Only Wi-Fi Direct printers get PDF; every other printer type gets PNG.
        return if (SessionManager.getInstance().currentUser.printerType
            == PrinterType.PRINTER_TYPE_WIFI_DIRECT
        ) {
            FileExtension.PDF
        } else {
            FileExtension.PNG
        }
    }
}
