/*
 * Draws plain text into a bitmap and sends it to a bound remote print service over a Messenger.
 * Construction starts the binding. Text that sendText receives before the connection exists is
 * kept in pendingText and sent from onServiceConnected. print wraps sendText with one-second
 * pauses and calls onPrintEnd at the end, and TextReplyHandler also calls onPrintEnd when the
 * service replies with what equal to printWidth and arg1 1.
 */
package app.printing

import com.sg.norsalor.R
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.util.Log
import android.widget.Toast
import app.print.receipt.PrintCallback
import printer.BasePrinter
import java.io.IOException

class Amp8000TextPrinterService(context: Context, callback: PrintCallback) : BasePrinter(context, callback) {

    var serviceMessenger: Messenger? = null
    var replyMessenger: Messenger? = null
    var bound = false
    /**
     * pendingText holds only one text, so a second text sent before the connection exists replaces
     * the first.
     */
    var pendingText: String? = null
    private var bindRequested = false
    private val printWidth = 110

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            serviceMessenger = Messenger(service)
            replyMessenger = Messenger(TextReplyHandler(this@Amp8000TextPrinterService))
            bound = true
            // pendingText is cleared before sending, and bound is already true here, so sendText
            // draws and sends the text instead of queuing it again.
            pendingText?.let { pendingText = null; sendText(it) }
        }

        override fun onServiceDisconnected(className: ComponentName) {
            serviceMessenger = null
            replyMessenger = null
            bound = false
        }
    }

    init {
        // Binding starts at construction, so the first print usually finds the service connected,
        // or else queues its text.
        connect()
    }

    companion object {
        /**
         * The no-argument Handler constructor takes the looper of the thread that creates it,
         * which is the thread running onServiceConnected.
         */
        class TextReplyHandler(private val service: Amp8000TextPrinterService) : Handler() {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    service.printWidth -> {
                        if (msg.arg1 == 1) {
                            service.callback.onPrintEnd()
                        }
                    }
                    else -> {
                        super.handleMessage(msg)
                    }
                }
            }
        }
    }

    override fun disconnect() {
        // Only bindRequested is checked here, so a bind that failed is never unbound.
        if (bindRequested) {
            context.unbindService(connection)
            bindRequested = false
            bound = false
        }
    }

    override fun getCharsPerLine() = 35

    // Tries the Sayan print service first, then the Android POS bitmap print service.
    override fun connect() {
        // Because || short-circuits, the second service is tried only if the first bind returns
        // false. bindRequested is true if either bind succeeds.
        bindRequested = context.bindService(Intent().setComponent(ComponentName("com.fanap.sayan", "com.fanap.sayan.sdk.service.PrintService")), connection, Context.BIND_AUTO_CREATE) ||
            context.bindService(Intent().setComponent(ComponentName("com.fanap.androidpos", "com.fanap.androidpos.thirdparty.BitmapPrintService")), connection, Context.BIND_AUTO_CREATE)
        if (!bindRequested)
                Toast.makeText(context, R.string.error_in_device_connection, Toast.LENGTH_LONG).show()
    }

    override fun print(data: String?) {
        try {
            callback.onPrintStart()
            // The two sleeps block the calling thread for about two seconds in total, around the
            // send.
            Thread.sleep(1000)
            sendText(data!!)
            Thread.sleep(1000)
        } catch (e: IOException) {
            Log.v("PRINT ERROR", e.message!!)
        } catch (e: InterruptedException) {
            // Restores the interrupt flag that catching InterruptedException cleared.
            Thread.currentThread().interrupt()
            Log.v("PRINT ERROR", e.message!!)
        } finally {
            // onPrintEnd runs even when sending failed or when the text was only queued.
            callback.onPrintEnd()
        }

    }

    override fun sendText(data: String) {
        callback.onPrintStart()
        // No bitmap is drawn while unbound; the text waits for onServiceConnected.
        if (!bound) pendingText = data
        else {
            val bitmap = renderText(data)
            if (bound) {
                callback.onPrintStart()
                val message = Message().apply {
                    what = 1
                    obj = bitmap
                    replyTo = replyMessenger
                }
                try {
                    serviceMessenger!!.send(message)
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }

            }
            // The source bitmap is recycled right after the send call.
            bitmap.recycle()
        }
    }

    private fun renderText(printText: String): Bitmap {
        val textSize = 24

        // Two lines, "a\nb", give a height of (2 + 1) * 24 = 72, with baselines at 24 and 48.
        val height = (printText.split("\n").size + 1) * textSize
        var value = textSize
        // The canvas is 384 pixels wide, and each line is right-aligned at x = 384.
        val bitmap = Bitmap.createBitmap(384, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        val paint = Paint().apply {
            this.textSize = textSize.toFloat()
            color = Color.BLACK
            textAlign = Paint.Align.RIGHT
        }
        val canvas = Canvas(bitmap)
        printText.split("\n").onEach {
            canvas.drawText(it, 384f, value.toFloat(), paint)
            value += textSize
        }
        // The crop height is value, which after the loop equals (lines + 1) * textSize, the same
        // as height.
        val dstBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, value)
        bitmap.recycle()
        return dstBmp
    }
}
