/*
 * Prints text through POIPrinterManager as a BasePrinter subclass. printTextLines calls connect()
 * on every use to reopen the printer and refresh its cached state, queues the whole string as one
 * text line and starts an asynchronous print whose listener only closes the printer. printText
 * adds one-second pauses and the callbacks, so onPrintStart fires twice per printText call.
 */
package app.printer.poi

import android.content.Context
import android.util.Log
import app.print.receipt.PrintCallback
import com.pos.sdk.printer.POIPrinterManager
import com.pos.sdk.printer.models.TextPrintLine
import printer.BasePrinter

class PoiTextPrinter(context: Context, callback: PrintCallback) : BasePrinter(context, callback) {

    private val printerManager = POIPrinterManager(context)
    private var printerState: Int = 0

    public override fun getLeftOffset() = 30

    override fun connect() {
        printerManager.open()
        printerState = printerManager.getPrinterState()
    }

    override fun printText(data: String?) {
        getCallback().onPrintStart()
        // onPrintEnd follows the second pause, not the end of the asynchronous print.
        Thread.sleep(1000)
        printTextLines(data ?: "")
        Thread.sleep(1000)
        getCallback().onPrintEnd()
    }

    override fun printTextLines(data: String) {
        // Reopens the printer and rereads its state, so printTextLines does not depend on an
        // earlier connect().
        connect()
        getCallback().onPrintStart()

        printerManager.setPrintGray(2000)
        printerManager.setLineSpace(5)
        printerManager.addPrintLine(TextPrintLine(data, 0))

        val listener: POIPrinterManager.IPrinterListener = object : POIPrinterManager.IPrinterListener {
            override fun onStart() {
            }

            override fun onFinish() {
                // The listener only closes the printer; the callbacks are fired by printText, not
                // here.
                printerManager.close()
            }

            override fun onError(code: Int, msg: String) {
                Log.e("POIPrinterManager", "code: $code" + "msg: $msg")
                printerManager.close()
            }
        }
        // state 4: the printer cannot print, so release it without printing
        if (printerState == 4) {
            printerManager.close()
            return
        }
        printerManager.beginPrint(listener)
    }

    override fun close() {
        printerManager.close()
    }
}
