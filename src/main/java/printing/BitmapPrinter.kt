/*
 * Prints a PNG report from external storage through a bound print service proxy, showing a
 * blocking progress dialog and a toast with the service's result. connect and printReportFile bind
 * the service when no proxy is held; onServiceConnected stores the proxy and resumes a pending
 * print. The bitmap is decoded on the caller's thread, and the service call runs on a new thread
 * that posts the dialog, result and completion back to the UI thread. proxy, bound, printPending
 * and progressDialog are shared between these callbacks and that thread.
 */
package printing

import com.sg.norsalor.R
import android.app.Activity
import android.app.ProgressDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.os.IBinder
import android.os.RemoteException
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import app.print.receipt.PrintCallback
import app.ui.helpers.UiHelper as DialogHelper
import ir.sep.android.Service.IProxy
import printer.Printer
import printing.image.PrintImageUtils.appendWhiteSpace
import java.io.File
import timber.log.Timber

internal class BitmapPrinter(
    private val activity: Activity,
    private val callback: PrintCallback
) :
    Printer, ServiceConnection {

    /**
     * Set in onServiceConnected and cleared on disconnect; while non-null, prints go straight to
     * the service.
     */
    private var proxy: IProxy? = null
    /**
     * Holds bindService's return value, so disconnect only unbinds a connection that was actually
     * made.
     */
    private var bound = false
    private var printPending = false
    private var progressDialog: ProgressDialog? = null

    private fun dismissProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    private fun showProgressDialog() {
        // The null check makes repeated calls reuse one dialog instead of stacking several.
        if (progressDialog == null) {
            progressDialog = ProgressDialog(activity, R.style.WideProgressDialog)
            val message = activity.getString(R.string.please_wait)
            progressDialog!!.setMessage(message)
            progressDialog!!.isIndeterminate = false
            progressDialog!!.setCancelable(false)
            progressDialog!!.show()
            progressDialog!!.findViewById<View>(android.R.id.message)?.setTag(message)
            DialogHelper.styleAlertDialogButtons(progressDialog, activity)
            // Keeps the screen on while the dialog is up during printing.
            progressDialog!!.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    private fun showProgressOnUiThread(printer: BitmapPrinter) {
        printer.showProgressDialog()
    }

    private fun showPrintResult(printer: BitmapPrinter, messageCode: Int) {
        Toast.makeText(printer.activity, MessageResolver.getMessageResId(messageCode), Toast.LENGTH_SHORT)
            .show()
    }

    private fun onPrintFinished(printer: BitmapPrinter) {
        printer.dismissProgressDialog()
        printer.callback.onPrintEnd()
    }

    /**
     * Runs on the worker thread, so every UI step is posted through runOnUiThread. The finish step
     * is posted after a success, a RemoteException or a null bitmap alike, so the dialog is
     * dismissed and onPrintEnd follows the onPrintStart from printReportFile.
     */
    private fun printInBackground(printer: BitmapPrinter, bitmap: Bitmap?) {
        printer.activity.runOnUiThread {
            showProgressOnUiThread(printer)
        }
        if (bitmap != null) {
            try {
                // The proxy was non-null when the thread was started; onServiceDisconnected can
                // null it meanwhile, which is reported as a RemoteException here.
                val result = (printer.proxy ?: throw RemoteException()).PrintByBitmap(appendWhiteSpace(bitmap))
                // MessageResolver maps the service's result code to a string; codes it does not
                // know show the generic print error.
                printer.activity.runOnUiThread { showPrintResult(printer, result) }
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        } else {
            Timber.e("resource decoding is failed")
        }
        printer.activity.runOnUiThread { onPrintFinished(printer) }
    }

    override fun disconnect() {

        // Only unbind when bound; unbinding a connection that was never bound throws.
        if (bound) {
            activity.unbindService(this)
            bound = false
        }
        proxy = null
        dismissProgressDialog()
    }

    override fun print() {}

    override fun getStatus(): Int {
        return 384
    }

    /**
     * With a proxy held it prints at once; otherwise it binds and leaves the print to
     * onServiceConnected.
     */
    override fun connect() {

        if (proxy != null)
            this.printReportFile(null)
        else {
            printPending = true
            bound = this.activity.bindService(Intent().apply {
                setClassName("ir.sep.android.smartpos", "ir.sep.android.Service.Proxy")
            }, this, Context.BIND_AUTO_CREATE)
        }
    }

    fun printReportFile(data: String?) {

        if (proxy == null) {
            connect()
            return
        }

        val filePath = Environment.getExternalStorageDirectory().absolutePath + File.separator + "SG-Distribution/reports" + File.separator + "sgdist.png"
        val file = File(filePath)
        // When the file is missing nothing happens: neither onPrintStart nor onPrintEnd is called.
        if (file.exists()) {

            callback.onPrintStart()

            val options = BitmapFactory.Options()
            // Decodes at the file's own pixel size, without scaling for screen density.
            options.inScaled = false
            val bitmap = BitmapFactory.decodeFile(filePath, options)

            Thread { printInBackground(this, bitmap) }.start()
        }
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // Completes the deferred print started by connect(), once, so a reconnection does not
        // print it again.
        proxy = IProxy.Stub.asInterface(service)
        if (printPending) {
            printPending = false
            printReportFile(null)
        }
    }

    /**
     * Clearing proxy makes the next print bind again instead of calling a dead service.
     */
    override fun onServiceDisconnected(name: ComponentName?) {
        proxy = null
        dismissProgressDialog()
    }
}
