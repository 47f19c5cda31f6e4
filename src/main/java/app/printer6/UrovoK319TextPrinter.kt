package app.printer6

import android.content.Context
import android.device.PrinterManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import app.print.receipt.PrintCallback
import printer.BasePrinter

/**
 * Urovo K319 text printer: draws the lines right-aligned on a 576-dot page and prints it through
 * the device's PrinterManager.
 */
class UrovoK319TextPrinter(context: Context, callback: PrintCallback) : BasePrinter(context, callback) {
    private val printerManager = PrinterManager()

    override fun getCharsPerLine() = 47

    override fun connect() {
        printerManager.open()
    }

    override fun printTextLines(data: String) {
        if (printerManager.status != 0) return
        val textSize = 24
        val lines = data.split("\n")
        val bitmap = Bitmap.createBitmap(576, textSize * (lines.size + 1), Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        val paint = Paint().apply {
            this.textSize = textSize.toFloat()
            color = Color.BLACK
            textAlign = Paint.Align.RIGHT
        }
        val canvas = Canvas(bitmap)
        lines.forEachIndexed { i, line -> canvas.drawText(line, 576f, (textSize * (i + 1)).toFloat(), paint) }
        printerManager.setupPage(576, -1)
        printerManager.clearPage()
        printerManager.drawBitmap(bitmap, 0, 0)
        printerManager.printPage(0)
        printerManager.paperFeed(15)
        bitmap.recycle()
    }

    override fun close() {
        printerManager.close()
    }
}
