/*
 * Prints a report image through a bound remote print service by sending it one page at a time over
 * a Messenger. connect binds the service, and onServiceConnected then calls print. print loads the
 * report image, splits it into pages, sends the first page and moves pageIndex forward. Each
 * success reply reaching ReplyHandler sends the next page, and once the list is used up it calls
 * onPrintEnd. pages and pageIndex form the cursor that print and ReplyHandler share.
 */
package app.printing

import com.sg.norsalor.R
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import app.print.receipt.PrintCallback
import app.ui.helpers.UiHelper as DialogHelper
import app.ui.helpers.ImageUtils
import printer.Printer
import printing.image.PrintImageUtils
import timber.log.Timber
import java.io.File

class Amp8000PrinterService(private val activity: Activity, private val callback: PrintCallback) : Printer {

    private var serviceMessenger: Messenger? = null
    private var replyMessenger: Messenger? = null
    /**
     * bound is true only between onServiceConnected and onServiceDisconnected or disconnect, and
     * connect checks it to choose between printing and binding.
     */
    private var bound = false
    /**
     * Records a bindService call that returned true, so disconnect can unbind even before the
     * connection callback has arrived.
     */
    private var bindRequested = false

    /**
     * Index of the next page to send; ReplyHandler moves it forward after each reply.
     */
    var pageIndex = 0
    private val copyCount = 1
    val pages = ArrayList<Bitmap>()

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            serviceMessenger = Messenger(service)
            // The reply handler is created here, so it uses the looper of the thread that delivers
            // onServiceConnected, which the platform runs on the main thread.
            replyMessenger = Messenger(ReplyHandler(this@Amp8000PrinterService))
            bound = true
            // Printing starts as soon as the binding completes, so a caller of connect does not
            // have to call print again.
            print(null)
        }

        override fun onServiceDisconnected(className: ComponentName) {
            serviceMessenger = null
            replyMessenger = null
            bound = false
        }
    }

    companion object {
        class ReplyHandler(private val service: Amp8000PrinterService) : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    // Only replies whose what equals copyCount (1) and whose arg1 is 1 move the
                    // job on. With three pages, print sends page 0, and the replies send pages 1
                    // and 2. The fourth reply finds pageIndex 3 equal to the size and ends the
                    // job. Any other arg1 is ignored and does not call onPrintEnd.
                    service.copyCount -> {
                        if (msg.arg1 == 1) {
                            if (service.pageIndex < service.pages.size) {
                                val page = service.pages[service.pageIndex]
                                service.sendMessage(page)
                                service.pageIndex++
                            } else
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

    private fun loadReport(): Bitmap? {
        val filePath = Environment.getExternalStorageDirectory().absolutePath + File.separator + "SG-Distribution/reports" + File.separator + "sgdist.png"
        val file = File(filePath)
        val b = if (file.exists()) {
            val options = BitmapFactory.Options()
            // With inScaled false, the decoded bitmap keeps the file's pixel size and is not
            // scaled to the screen density.
            options.inScaled = false
            BitmapFactory.decodeFile(filePath, options)

        } else
            null
        // This null case covers both a missing file and a file that BitmapFactory could not
        // decode.
        return if (b == null) {
            Timber.e("resource decoding is failed")
            null
        } else
            PrintImageUtils.appendWhiteSpace(b)
    }

    private fun sendMessage(bitmap: Bitmap) {
        val message = Message().apply {
            what = 1
            obj = bitmap
            // replyTo routes the service's answer to ReplyHandler, which drives the sending of the
            // next page.
            replyTo = replyMessenger
        }
        try {
            serviceMessenger!!.send(message)
        } catch (e: RemoteException) {
            e.printStackTrace()
            // If sending fails, the user sees an error and the callback gets its end event, so the
            // job is not left open.
            DialogHelper.showErrorDialog(activity, R.string.error_for_print, R.string.error_in_device_connection)
            callback.onPrintEnd()
        }
    }

    override fun disconnect() {
        // The guard exists because unbindService throws IllegalArgumentException for a connection
        // that is not registered.
        if (bound || bindRequested) {
            activity.unbindService(connection)
            bound = false
            bindRequested = false
        }
    }

    override fun getStatus() = 384

    // Tries the Sayan print service first, then the Android POS bitmap print service.
    override fun connect() {
        if (bound)
            print(null)
        else if (!activity.bindService(Intent().setComponent(ComponentName("com.fanap.sayan", "com.fanap.sayan.sdk.service.PrintService")), connection, Context.BIND_AUTO_CREATE)) {
            if (!activity.bindService(Intent().setComponent(ComponentName("com.fanap.androidpos", "com.fanap.androidpos.thirdparty.BitmapPrintService")), connection, Context.BIND_AUTO_CREATE)) {
                DialogHelper.showErrorDialog(activity, R.string.error_for_print, R.string.error_in_device_connection)
            } else
                bindRequested = true
        } else
            bindRequested = true
    }

    override fun print() = print(null)

    fun print(data: String?) {
        if (bound) {
            // The page list is reset only when the cursor sits at or just before its end. Otherwise the
            // new pages are appended after the existing ones.
            if (pageIndex + 1 >= pages.size) {
                pageIndex = 0
                pages.clear()
            }
            // When loadReport returns null, nothing is sent and neither onPrintStart nor
            // onPrintEnd is called.
            loadReport()?.let {
                callback.onPrintStart()
                pages.addAll(ImageUtils.splitBitmap(it, 800))
                // Only the first page is sent here; ReplyHandler sends the rest as each reply
                // arrives.
                sendMessage(pages[0])
                pageIndex++
            }
        } else
            connect()
    }
}
