package app.printer5

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import app.print.receipt.PrintCallback
import printer.BasePrinter

/**
 * P1000 text printer: draws the lines right-aligned on a 384-dot page (the text is Persian, which
 * the printer's own fonts don't shape) and sends it as a raster image over the printer connection.
 */
class P1000TextPrinter(context: Context, callback: PrintCallback) : BasePrinter(context, callback) {

    override fun getCharsPerLine() = 32

    override fun printTextLines(data: String) {
        val textSize = 22
        val lines = data.split("\n")
        val bitmap = Bitmap.createBitmap(P1000Printer.DOTS, textSize * (lines.size + 1), Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        val paint = Paint().apply {
            this.textSize = textSize.toFloat()
            color = Color.BLACK
            textAlign = Paint.Align.RIGHT
        }
        val canvas = Canvas(bitmap)
        lines.forEachIndexed { i, line -> canvas.drawText(line, P1000Printer.DOTS.toFloat(), (textSize * (i + 1)).toFloat(), paint) }
        val out = outputStream
        out.write(byteArrayOf(0x1b, 0x40))
        out.write(P1000Printer.raster(bitmap))
        out.write(byteArrayOf(0x0a, 0x0a))
        out.flush()
        bitmap.recycle()
    }
}
