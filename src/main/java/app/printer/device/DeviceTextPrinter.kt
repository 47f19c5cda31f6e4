/*
 * Turns plain text into a bitmap and prints it on the android.device PrinterManager as a
 * BasePrinter subclass. printText wraps printTextLines with one-second pauses and the start and
 * end callbacks, and the finally block makes onPrintEnd fire even when the wait is interrupted.
 * connect() must open the printer before any printing, and close() releases it.
 */
package app.printer.device

import android.content.Context
import android.device.PrinterManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.Log
import app.print.receipt.PrintCallback
import printer.BasePrinter
import java.io.IOException

class DeviceTextPrinter(context: Context, callback: PrintCallback) : BasePrinter(context, callback) {

    private val printerManager = PrinterManager()

    public override fun getLeftOffset() = 35

    override fun connect() {
        printerManager.open()
    }

    override fun printText(data: String?) {
        try {
            getCallback().onPrintStart()
            // The pauses come before and after the page is sent; an interrupt in either skips the
            // remaining steps.
            Thread.sleep(1000)
            printTextLines(data ?: "")
            Thread.sleep(1000)
        } catch (e: IOException) {
            Log.v("PRINT ERROR", e.message!!)
        } catch (e: InterruptedException) {
            // Restores the interrupt flag that sleep cleared, so code further up can still see it.
            Thread.currentThread().interrupt()
            Log.v("PRINT ERROR", e.message!!)
        } finally {
            getCallback().onPrintEnd()
        }
    }

    override fun printTextLines(data: String) {
        // A non-zero status drops the text silently, though printText still reports start and end.
        if (printerManager.status != 0) {
            return
        }
        val textSize = 24

        // Text is drawn onto a 384-wide canvas at least 2000 high; at 24 px per line it grows
        // so that every line fits.
        val lines = data.split("\n".toRegex())
        // For example, 100 lines need (100 + 1) * 24 = 2424 px, so the canvas is 2424 high instead
        // of 2000.
        val bitmap = Bitmap.createBitmap(384, maxOf(2000, (lines.size + 1) * textSize), Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)

        val paint = Paint()
        paint.textSize = textSize.toFloat()
        paint.color = Color.BLACK
        paint.textAlign = Paint.Align.RIGHT

        printerManager.setupPage(384, -1)

        // Clears anything left on the page before the new bitmap is drawn.
        printerManager.clearPage()
        val canvas = Canvas(bitmap)
        var y = textSize
        // lines are right-aligned against the paper's right edge
        lines.forEach { t ->
            canvas.drawText(t, 384f, y.toFloat(), paint)
            y += textSize
        }

        // Cropped to the used height, e.g. 3 lines gives y = 96; y never exceeds the canvas
        // height.
        var newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, y)

        printerManager.drawBitmap(newBitmap, 0, 0)
        printerManager.printPage(0)
        // Feeds 15 after the page so the printed text clears the printer.
        printerManager.paperFeed(15)

        // Both bitmaps are recycled only after printPage and paperFeed have run.
        bitmap.recycle()
        newBitmap.recycle()
    }
    override fun close() {
        printerManager.close()
    }
}
