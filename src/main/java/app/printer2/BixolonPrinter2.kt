/*
 * Prints a stored report image on a JavaPOS printer chosen from the paired Bluetooth devices. The
 * first connect() shows a picker; choosing a device writes a config entry for it, then opens,
 * claims and enables posPrinter. When the status listener later sees code 2001, it sets ready and
 * calls connect() again, which now runs printReport() and prints the image in horizontal strips.
 * print() clears ready and releases the printer, so the next connect() starts from the picker
 * again.
 */
package app.printer2

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.util.Log
import androidx.annotation.RequiresPermission
import app.print.receipt.PrintCallback
import app.printer.PrinterType
import com.fenvilia.config.editor.BXLConfigLoader
import java.io.File
import java.nio.ByteBuffer
import jpos.JposException
import jpos.POSPrinter
import jpos.events.DataEvent
import jpos.events.DataListener
import jpos.events.DirectIOEvent
import jpos.events.DirectIOListener
import jpos.events.ErrorEvent
import jpos.events.ErrorListener
import jpos.events.OutputCompleteEvent
import jpos.events.OutputCompleteListener
import jpos.events.StatusUpdateEvent
import jpos.events.StatusUpdateListener
import printer.Printer
import printing.image.PrintImageUtils

class BixolonPrinter2(
    private val activity: Activity,
    private val callback: PrintCallback?,
    private val printerType: PrinterType
) : Printer, ErrorListener, OutputCompleteListener, StatusUpdateListener, DirectIOListener,
    DataListener {
    /**
     * Set only by statusUpdateOccurred once the device is enabled and cleared by print(); it
     * decides whether connect() shows the picker or prints.
     */
    private var ready = false

    private val configLoader = BXLConfigLoader(activity)
    /**
     * Listeners are registered when the object is built, before any open call, so status events
     * from the first open already reach statusUpdateOccurred.
     */
    private val posPrinter = POSPrinter(activity).apply {
        addStatusUpdateListener(this@BixolonPrinter2)
        addErrorListener(this@BixolonPrinter2)
        addOutputCompleteListener(this@BixolonPrinter2)
        addDirectIOListener(this@BixolonPrinter2)
    }

    @RequiresPermission(Manifest.permission.BLUETOOTH_CONNECT)
    private fun showDevicePicker(context: Context) {
        // The same devices list feeds both the item names and onDeviceSelected, so the tapped
        // index which picks the matching device.
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val devices = adapter.bondedDevices.toList()
        AlertDialog.Builder(context)
            .setTitle(context.getString(2131888220))
            .setItems(devices.map { it.name }.toTypedArray()) { _, which ->
                onDeviceSelected(devices, this, which)
            }.show()
    }

    // ---------------- Printer lifecycle ----------------
    private fun openPrinter(
        connectionType: Int = 0,
        logicalName: String,
        addr: String,
        useAsync: Boolean = true
    ) {
        if (!addConfigEntry(connectionType, addr = addr, logicalName = logicalName)) return

        // Connection type 5 gets five tries and any other type gets one; the picker path passes
        // the default 0, so it tries once.
        val maxAttempts = if (connectionType == 5) 5 else 1
        repeat(maxAttempts) {
            try {
                posPrinter.open(logicalName)
                // Claim waits up to 10,000 ms; open, claim and enable must run in this order, and
                // return leaves the loop on the first full success.
                posPrinter.claim(10_000)
                posPrinter.deviceEnabled = true
                posPrinter.asyncMode = useAsync
                return
            } catch (e: JposException) {
                e.printStackTrace()
                // A failed attempt closes the device again so the next open starts from a closed
                // state; if every attempt fails, the printer stays closed.
                try {
                    posPrinter.close()
                } catch (e2: JposException) {
                    e2.printStackTrace()
                }
            }
        }
    }

    private fun closePrinter() {
        try {
            if (posPrinter.claimed) {
                posPrinter.deviceEnabled = false
                posPrinter.release()
                posPrinter.close()
            }
        } catch (e: JposException) {
            e.printStackTrace()
        }
    }

    private fun addConfigEntry(
        connectionType: Int,
        addr: String,
        deviceCategory: Int = 2,
        logicalName: String,
    ): Boolean {
        return try {
            for (entry in configLoader.entries) {
                if (entry.logicalName == logicalName) {
                    configLoader.removeEntry(logicalName)
                    break
                }
            }
            configLoader.addEntry(
                logicalName,
                deviceCategory,
                PrinterHelper.normalizeModel(logicalName),
                connectionType,
                addr
            )
            configLoader.saveFile()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    // ---------------- Printing helpers ----------------
    private fun printBitmap(
        bitmap: Bitmap,
        printerStatus: Int,
        alignment: Int = 2,
        density: Int = 0,
        dither: Int = 0,
        halftoneMethod: Int = 1
    ): Boolean {
        return try {
            if (!posPrinter.deviceEnabled) return false
            val printerAlignment = when (alignment) {
                1 -> -1
                2 -> -2
                else -> -3
            }
            // ByteBuffer is big-endian by default, so the bytes pack high to low as 2, density,
            // halftone, dither; with the defaults 0, 1, 0, getInt(0) gives 0x02000100, which is
            // 33554688.
            val opos = ByteBuffer.allocate(4)
            opos.put(2.toByte())
            opos.put(density.toByte())
            opos.put(halftoneMethod.toByte())
            opos.put(dither.toByte())
            posPrinter.printBitmap(opos.getInt(0), bitmap, printerStatus, printerAlignment)
            true
        } catch (e: JposException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Supplies the printerStatus value printReport passes for every strip: 576 for the R310 type
     * and 812 for the advance type; any other type throws IllegalStateException on the first
     * strip.
     */
    override fun getStatus(): Int = when (printerType) {
        PrinterType.PRINTER_TYPE_BIXOLON_3_INCHES_R310 -> 576
        PrinterType.PRINTER_TYPE_ADVANCE_BIXOLON -> 812
        else -> throw IllegalStateException("Unsupported printer type")
    }

    override fun connect(): Unit =
        if (!ready) showDevicePicker(activity) else printReport(null)

    override fun print() {
        ready = false
        closePrinter()
    }

    // ---------------- Listeners ----------------
    override fun errorOccurred(data: ErrorEvent) {
        Log.d("BixolonPrinter: ", "errorEvent")
    }

    override fun outputCompleteOccurred(data: OutputCompleteEvent) {
        Log.d("BixolonPrinter: ", "outputCompleteEvent")
    }

    override fun statusUpdateOccurred(data: StatusUpdateEvent) {
        Log.d("BixolonPrinter: ", PrinterHelper.getStatusMessage(data.status))
        // 2001 is the code getStatusMessage labels Power on; printing starts through connect()
        // only for that code and only while the device is enabled.
        if (data.status == 2001) {
            try {
                if (posPrinter.deviceEnabled) {
                    ready = true
                    connect()
                }
            } catch (e: JposException) {
                e.printStackTrace()
            }
        }
    }

    override fun directIOOccurred(data: DirectIOEvent) {
        Log.d("BixolonPrinter: ", "directIOEvent")
    }

    override fun dataOccurred(dataEvent: DataEvent) {
        Log.d("BixolonPrinter : ", "dataOccurred")

    }
    // ---------------- etc. ----------------
    fun printReport(data: String?) {
        // The image is always read from this fixed path under external storage; if the file is
        // missing, the method returns before onPrintStart, so the callback gets neither start nor
        // end.
        val defaultPath = Environment.getExternalStorageDirectory().absolutePath + File.separator + "SG-Distribution/reports" + File.separator + "sgdist.png"
        val file = File(defaultPath)
        if (!file.exists()) return

        // Posted with runOnUiThread, so onPrintStart runs on the UI thread even when printReport
        // is reached from statusUpdateOccurred.
        activity.runOnUiThread { notifyStart(this) }

        val drawable = BitmapDrawable(activity.resources, defaultPath)
        val bitmap = drawable.bitmap

        // แบ่งรูปเป็นหลายส่วนตามขนาดไฟล์ (ส่วนละประมาณ 100000 ไบต์)
        val size = file.length()
        val estimatedSegments = (size / 100000).toInt()
        // The strip count follows file size, not pixel height: a 250,000-byte file gives
        // 250000/100000 = 2, plus 1, so 3 strips, and any file under 100,000 bytes prints as one
        // strip.
        val segments = estimatedSegments + 1

        val h = bitmap.height
        // Integer division drops the remainder, and the last strip takes it: a height of 1000 over
        // 3 strips gives 333, 333 and 334 rows, and y0 = end keeps the strips contiguous.
        val segHeight = h / segments

        var y0 = 0
        repeat(segments) { i ->
            val y1 = y0 + segHeight
            val start = y0
            val end = if (i == segments - 1) h else y1
            val partHeight = end - start
            var part = Bitmap.createBitmap(bitmap, 0, start, bitmap.width, partHeight)

            if (i == segments - 1) {
                part = PrintImageUtils.appendWhiteSpace(part)
            }
            printBitmap(part, getStatus())

            y0 = end
        }

        activity.runOnUiThread { notifyEnd(this) }
    }



    companion object {
        /**
         * Opens the tapped device with its Bluetooth name as logical name and its hardware address
         * as addr, using connection type 0 and async mode.
         */
        private fun onDeviceSelected(
            devices: List<BluetoothDevice>,
            printer: BixolonPrinter2,
            index: Int
        ) {
            val device = devices[index]
            printer.openPrinter(logicalName = device.name, addr = device.address)
        }

        private fun notifyStart(printer: BixolonPrinter2) {
            printer.callback?.onPrintStart()
        }

        private fun notifyEnd(printer: BixolonPrinter2) {
            printer.callback?.onPrintEnd()
        }
    }
}
