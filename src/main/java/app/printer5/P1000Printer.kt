package app.printer5

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.util.Log
import app.print.receipt.PrintCallback
import printer.BasePrinter
import printer.Printer
import java.io.File
import java.io.IOException

/**
 * P1000 report printer (58 mm paper, 384 dots): sends the report image as a raster bit image
 * (GS v 0) over the printer connection, as the Zenrato driver does.
 */
class P1000Printer(context: Context, callback: PrintCallback) : BasePrinter(context, callback), Printer {

    override fun getStatus(): Int = DOTS

    override fun getPaperWidth(): Int = getStatus()

    override fun connect() {
        val file = File(Environment.getExternalStorageDirectory(), "SG-Distribution/reports/sgdist.png")
        val bitmap = BitmapFactory.decodeFile(file.absolutePath, BitmapFactory.Options().apply { inScaled = false }) ?: return
        callback.onPrintStart()
        try {
            val out = outputStream
            out.write(byteArrayOf(0x1b, 0x40))
            out.write(raster(bitmap))
            out.write(byteArrayOf(0x0a, 0x0a, 0x0a))
            out.flush()
        } catch (e: IOException) {
            Log.v("PRINT ERROR", e.message.toString())
        }
        callback.onPrintEnd()
    }

    override fun print() {
        close()
    }

    override fun disconnect() = super<BasePrinter>.disconnect()

    companion object {
        const val DOTS = 384

        /** The bitmap, scaled down to the paper's dots, as one GS v 0 raster command. */
        fun raster(source: Bitmap): ByteArray {
            val bitmap = if (source.width > DOTS) Bitmap.createScaledBitmap(source, DOTS, source.height * DOTS / source.width, true) else source
            val rowBytes = (bitmap.width + 7) / 8
            val bytes = ByteArray(8 + rowBytes * bitmap.height)
            byteArrayOf(0x1d, 0x76, 0x30, 0, rowBytes.toByte(), (rowBytes shr 8).toByte(), bitmap.height.toByte(), (bitmap.height shr 8).toByte()).copyInto(bytes)
            for (y in 0 until bitmap.height) for (x in 0 until bitmap.width) {
                val p = bitmap.getPixel(x, y)
                val dark = (p ushr 24) > 127 && ((p shr 16 and 0xff) + (p shr 8 and 0xff) + (p and 0xff)) < 384
                if (dark) bytes[8 + y * rowBytes + x / 8] = (bytes[8 + y * rowBytes + x / 8].toInt() or (0x80 shr (x % 8))).toByte()
            }
            return bytes
        }
    }
}
