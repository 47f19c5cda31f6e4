package app.printer6

import android.content.Context
import android.device.PrinterManager
import android.graphics.BitmapFactory
import android.os.Environment
import app.print.receipt.PrintCallback
import printer.Printer
import java.io.File

/**
 * Urovo K319, three-inch paper (576 dots): prints the report image through the device's
 * PrinterManager, as the i9000S/i9100 report printer does on two-inch paper.
 */
class UrovoK319Printer(private val context: Context, private val callback: PrintCallback) : Printer {
    private val printerManager = PrinterManager()

    override fun connect() {
        printerManager.open()
        printReport()
    }

    override fun getStatus(): Int = 576

    private fun printReport() {
        val file = File(Environment.getExternalStorageDirectory(), "SG-Distribution/reports/sgdist.png")
        if (!file.exists()) return
        callback.onPrintStart()
        val bitmap = BitmapFactory.decodeFile(file.absolutePath, BitmapFactory.Options().apply { inScaled = false })
        if (bitmap != null && printerManager.status == 0) {
            printerManager.setupPage(getStatus(), -1)
            printerManager.drawBitmap(bitmap, 0, 0)
            printerManager.printPage(0)
            printerManager.paperFeed(16)
        }
        callback.onPrintEnd()
    }

    override fun print() {
        printerManager.close()
    }
}
