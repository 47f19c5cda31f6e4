/*
 * Prints a stored PNG report through POIPrinterManager, which prints asynchronously. connect()
 * opens the printer, caches its state and starts printReport. The report is queued as print lines
 * and started with beginPrint. A listener then closes the printer and fires onPrintEnd when
 * printing finishes or fails. If the report file is missing, nothing is queued and neither
 * callback fires. print() only closes the printer.
 */
package app.printer.poi

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Environment
import android.util.Log
import app.print.receipt.PrintCallback
import com.pos.sdk.printer.POIPrinterManager
import com.pos.sdk.printer.models.BitmapPrintLine
import com.pos.sdk.printer.models.TextPrintLine
import printer.Printer
import java.io.File
import timber.log.Timber

class PoiReportPrinter (context: Context,  private val callback: PrintCallback): Printer {
    private val printerManager = POIPrinterManager(context)
    /**
     * Read in connect(); it stays 0 until connect() has run.
     */
    private var printerState: Int = 0


    override fun connect() {
        printerManager.open()
        printerState = printerManager.getPrinterState()
        // printReport ignores its argument, so null is enough here.
        printReport(null)
    }

    override fun getStatus(): Int {
        return 384
    }

    fun printReport(data: String?) {
        // Gray level and line spacing are set before any line is queued.
        printerManager.setPrintGray(2000)
        printerManager.setLineSpace(10)

        val filename = Environment.getExternalStorageDirectory().absolutePath + File.separator + "SG-Distribution/reports" + File.separator + "sgdist.png"
        if(File(filename).exists()) {
            callback.onPrintStart()
            val opt = BitmapFactory.Options()
            opt.inScaled = false
            val bitmap = BitmapFactory.decodeFile(filename, opt)
            if (bitmap != null) {
                printerManager.addPrintLine(BitmapPrintLine(bitmap, 1))

                // Two empty text lines leave blank paper after the image.
                printerManager.addPrintLine(TextPrintLine(""))
                printerManager.addPrintLine(TextPrintLine(""))
            } else {
                // If decoding fails, the code still goes on to the state check and beginPrint with
                // no image line queued.
                Timber.e("resource decoding is failed")
            }
            val listener: POIPrinterManager.IPrinterListener = object : POIPrinterManager.IPrinterListener {
                override fun onStart() {
                }

                override fun onFinish() {
                    // The printer is closed before onPrintEnd, so a caller reacting to the
                    // callback finds it already released.
                    printerManager.close()
                    callback.onPrintEnd()
                }

                override fun onError(code: Int, msg: String) {
                    Log.e("POIPrinterManager", "code: $code" + "msg: $msg")
                    printerManager.close()
                    callback.onPrintEnd()
                }
            }
            // state 4: the printer cannot print, so release it without printing
            if (printerState == 4) {
                printerManager.close()
                callback.onPrintEnd()
                return
            }
            // Returns before printing ends; the listener handles closing the printer and the end
            // callback.
            printerManager.beginPrint(listener)
        }
    }

    override fun print() {
        printerManager.close()
    }
}
