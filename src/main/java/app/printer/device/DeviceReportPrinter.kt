/*
 * Prints a PNG report image stored on the device through the android.device PrinterManager.
 * connect() opens the printer and prints the report at once, so a caller only needs connect() and
 * then print(), which closes the printer. The image comes from a fixed path under external
 * storage; if that file is missing, nothing is printed and neither callback fires. getStatus()
 * returns 384, the same width passed to setupPage.
 */
package app.printer.device

import android.device.PrinterManager
import android.graphics.BitmapFactory
import android.os.Environment
import app.print.receipt.PrintCallback
import app.printer.PrinterType
import app.util.SessionManager
import printer.Printer
import java.io.File
import timber.log.Timber

class DeviceReportPrinter(private val callback: PrintCallback?): Printer {
    private val printerManager = PrinterManager()


    override fun connect() {
        printerManager.open()
        // printReport ignores its argument, so null is enough here.
        printReport(null)
    }

    override fun getStatus(): Int {
        return 384
    }

    fun printReport(data: String?) {
        val filename = Environment.getExternalStorageDirectory().absolutePath + File.separator + "SG-Distribution/reports" + File.separator + "sgdist.png"
        if(File(filename).exists()) {
            callback?.onPrintStart()
            val opt = BitmapFactory.Options()
            // Turning off density scaling keeps the bitmap at the pixel size stored in the file.
            opt.inScaled = false
            val bitmap = BitmapFactory.decodeFile(filename, opt)
            if (bitmap != null) {
                val status = printerManager.status
                // Only status 0 prints; any other status skips printing, but onPrintEnd still
                // follows.
                if (status == 0) {
                    printerManager.setupPage(384, -1)
                    printerManager.drawBitmap(bitmap, 30, 0)
                    printerManager.printPage(0)
                    if(SessionManager.instance.currentUser.printerType==PrinterType.PRINTER_TYPE_UROVO_I9100)
                        // This printer type gets a 250 feed after the page, every other type gets
                        // 16.
                        printerManager.paperFeed(250)
                    else
                        printerManager.paperFeed(16)
                }
            } else
                Timber.e("resource decoding is failed")
         // Runs whenever onPrintStart ran, including when decoding fails, so the two callbacks
         // stay paired.
         callback?.onPrintEnd()
        }
    }

    override fun print() {
        printerManager.close()
    }
}
