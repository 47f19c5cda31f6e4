/*
 * Prints text through the bound print service proxy and shows the service's result as a toast.
 * printString binds first when no proxy is held and parks the text in pendingData.
 * onServiceConnected then stores the proxy and replays that text once. The remote call runs on the
 * calling thread, with onPrintStart and onPrintEnd invoked synchronously around it.
 */
package printing

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import android.widget.Toast
import app.print.receipt.PrintCallback
import ir.sep.android.Service.IProxy
import printer.BasePrinter

internal class StringPrinter(context: Context, callback: PrintCallback) : BasePrinter(context, callback), ServiceConnection {

    private var pendingData: String? = null
    private var proxy: IProxy? = null

    override fun disconnect() {
        context.unbindService(this)
    }

    override fun getPaperWidth(): Int = 35

    override fun getStatus(): Int = 384

    override fun connect() {
        context.bindService(Intent().apply {
            setClassName("ir.sep.android.smartpos", "ir.sep.android.Service.Proxy")
        }, this, Context.BIND_AUTO_CREATE)
    }

    override fun print(data: String?) {
        printString(data)
    }

    override fun printString(data: String?) {

        // A second call before the connection completes overwrites pendingData, so only the latest
        // text is printed.
        if (proxy == null) {

            pendingData = data
            connect()
            return
        }

        callback.onPrintStart()

        try {
            context.let {
                Toast.makeText(it, MessageResolver.getMessageResId(proxy!!.PrintByString(data)), Toast.LENGTH_SHORT).show()
            }

        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        // Reached even when the remote call throws RemoteException, so onPrintEnd follows
        // onPrintStart in that case too.
        callback.onPrintEnd()
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        proxy = IProxy.Stub.asInterface(service)
        // pendingData is cleared once handed over, so a later reconnection does not print it again.
        val data = pendingData
        pendingData = null
        data?.let { printString(it) }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        proxy = null
    }
}
