/*
 * Renders text to a bitmap and prints it on a JavaPOS POSPrinter reached over Bluetooth. When not
 * ready, printText stores the text in _data and calls connect, which lists bonded devices; picking
 * one writes a config entry through BXLConfigLoader and then opens, claims and enables the
 * printer. Status updates drive readiness: an idle event with the device enabled sets _ready and
 * prints the stored text. onDisconnected clears readiness and releases the device, so the next
 * print goes through device selection again.
 */
package app.printer2

import com.sg.norsalor.R
import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.annotation.RequiresPermission
import app.print.receipt.PrintCallback
import app.printer.PrinterType
import app.printer2.PrinterHelper.getStatusMessage
import app.printer2.PrinterHelper.normalizeModel
import com.fenvilia.config.editor.BXLConfigLoader
import jpos.JposException
import jpos.POSPrinter
import jpos.POSPrinterConst
import jpos.config.JposEntry
import jpos.events.DataEvent
import jpos.events.DataListener
import jpos.events.StatusUpdateEvent
import jpos.events.StatusUpdateListener
import printer.BasePrinter
import java.io.IOException
import java.nio.ByteBuffer
import timber.log.Timber

class BixolonPrinter3(
    context: Context,
    callback: PrintCallback,
    private val printerType: PrinterType)
    :
    BasePrinter(context, callback), StatusUpdateListener, DataListener {
    /**
     * Holds the logical-name entries that _printer.open resolves; saveDeviceEntry rewrites the
     * chosen device's entry before each open.
     */
    private val _loader: BXLConfigLoader = BXLConfigLoader(context)
    private val _printer: POSPrinter = POSPrinter(context)
    /**
     * Set only by statusUpdateOccurred on an idle event and cleared by onDisconnected; it decides
     * whether printText prints or connects.
     */
    private var _ready = false
    /**
     * Only the latest text is kept, because each printText call made while not ready overwrites
     * it.
     */
    private var _data: String? = null

    init {
        // Registered at construction so the idle event that completes a connection reaches
        // statusUpdateOccurred.
        _printer.addStatusUpdateListener(this)
    }

    override fun getLineHeight(): Int {
        // Any other printer type throws, so this class handles only these two models.
        return when (printerType) {
            PrinterType.PRINTER_TYPE_BIXOLON_3_INCHES_R310 -> 47
            PrinterType.PRINTER_TYPE_ADVANCE_BIXOLON -> 68
            else -> throw IllegalStateException("Unsupported printer type")
        }
    }

    override fun getPaperWidth(): Int {
        // Used both as the bitmap width in createTextBitmap and as the width argument to
        // printBitmap.
        return 576
    }

    @SuppressLint("MissingPermission","دسترسی های مربوطه همه جای برنامه چک شده و قطعا دسترسی داریم اینجا")
    override fun connect() {
        // When already ready this does nothing; otherwise each call opens a new selection dialog.
        if (!_ready){
            showPairedDevicesDialog(getContext())
        }
    }

    @RequiresPermission(Manifest.permission.BLUETOOTH_CONNECT)
    private fun showPairedDevicesDialog(context: Context) {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        val pairedDevices: Set<BluetoothDevice> = bluetoothAdapter.bondedDevices
        val deviceList = pairedDevices.toList()

        // Names keep deviceList's order, so the clicked index which maps back to the matching
        // device.
        val deviceNames = deviceList.map { it.name as CharSequence }.toTypedArray()

        AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.select_device))
            .setItems(deviceNames) { _, which ->
                val selectedDevice = deviceList[which]
                val logicalNamePrinter = selectedDevice.name
                val logicalAddress = selectedDevice.address
                // The device name becomes the logical name and its address the connection address,
                // with interface type 0 and async mode on.
                openPrinter(0, logicalNamePrinter, logicalAddress, true)
            }
            .show()
    }

    override fun dataOccurred(dataEvent: DataEvent?) {
        Timber.tag("BixolonPrinter: ").d(dataEvent?.status.toString())
    }

    override fun onDisconnected() {
        _ready = false
        closePrinter()
    }

    override fun print(data: String?) {
        try {
            // Only IOException and InterruptedException are logged here; any other exception
            // propagates to the caller.
            printText(data!!)
        } catch (e: IOException) {
            Timber.tag("PRINT ERROR").v(e.message!!)
        } catch (e: InterruptedException) {
            Timber.tag("PRINT ERROR").v(e.message!!)
        }
    }

    override fun printText(data: String) {
        val b: Bitmap
        if (!_ready) {
            // Printed later by statusUpdateOccurred once the printer reports idle.
            _data = data
            connect()
        } else {
            // i suppose that the entire text will fit in the bitmap...it is your
            // job to make sure...
            b = createTextBitmap(data)
            if (_ready) {
                // onPrintEnd runs even when printBitmap returns false because the device is
                // disabled or the driver threw.
                callback.onPrintStart()
                printBitmap(
                    b,
                    getPaperWidth(),
                    2,
                    0,
                    0,
                    1
                )
                callback.onPrintEnd()
            }
            // The bitmap is recycled only on this branch, after the driver call has returned.
            b.recycle()
        }
    }

    private fun createTextBitmap(printText: String): Bitmap {
        // keep this bitmap always big...let's say 2000px, if you want...it is your
        // job...use a better algorithm...
        val bm = Bitmap.createBitmap(getPaperWidth(), 2000, Bitmap.Config.ARGB_8888)
        bm.eraseColor(Color.WHITE) // fill with white, a new bitmap starts out transparent
        val paint = Paint()
        paint.textSize = 30.0f
        paint.color = Color.BLACK
        // With right alignment and x equal to the paper width, each line ends at the right edge.
        paint.textAlign = Paint.Align.RIGHT
        val canvas = Canvas(bm)
        // yPos is the baseline, stepped by 30 to match the text size; three lines draw at 30, 60
        // and 90, leaving yPos at 120, the cropped height.
        var yPos = 30
        val lines = printText.split("\n".toRegex())
            .toTypedArray()
        for (line in lines) {
            canvas.drawText(line, getPaperWidth().toFloat(), yPos.toFloat(), paint)
            yPos += 30
        }
        // Cropping to yPos drops the unused white space; minOf caps the height at 2000, so from
        // the 67th line on (baseline 2010) nothing is drawn.
        val b = Bitmap.createBitmap(bm, 0, 0, bm.width, minOf(yPos, bm.height))
        bm.recycle()
        return b
    }

    private fun printBitmap(
        bmp: Bitmap?, width: Int, alignment: Int, level: Int, dither: Int, compress: Int
    ): Boolean {
        var result = false
        try {
            if (!_printer.deviceEnabled) {
                return false
            }
            // 1 = left, 2 = center, anything else = right
            val align: Int = when (alignment) {
                1 -> -1
                2 -> -2
                else -> -3
            }
            // ByteBuffer is big-endian, so the station lands in the top byte, then level, compress
            // and dither; with level 0, compress 1 and dither 0 the low three bytes read 0x000100.
            val buffer = ByteBuffer.allocate(4)
            buffer.put(POSPrinterConst.PTR_S_RECEIPT.toByte())
            buffer.put(level.toByte())
            buffer.put(compress.toByte())
            buffer.put(dither.toByte())
            val option = buffer.getInt(0)
            // printText always passes alignment 2, so -2 is what reaches the driver.
            _printer.printBitmap(option, bmp, width, align)
            result = true
        } catch (e: JposException) {
            e.printStackTrace()
        }
        return result
    }

    private fun closePrinter(): Boolean {
        try {
            // Only a claimed device is disabled, released and closed, in that order; the method
            // returns true whatever happens.
            if (_printer.claimed) {
                _printer.deviceEnabled = false
                _printer.release()
                _printer.close()
            }
        } catch (e: JposException) {
            e.printStackTrace()
        }
        return true
    }

    private fun openPrinter(
        interfaceType: Int, logicalNamePrinter: String, logicalAddress: String, async: Boolean
    ) {
        // configure printer
        if (!saveDeviceEntry(
                interfaceType, logicalNamePrinter, 2, logicalAddress
            )
        ) {
            return
        }
        // open printer
        for (i in 0..4) {
            try {
                _printer.open(logicalNamePrinter)
                _printer.claim(10000)
                _printer.deviceEnabled = true
                _printer.asyncMode = async
                break
            } catch (e: JposException) {
                e.printStackTrace()
                try {
                    _printer.close()
                } catch (e1: JposException) {
                    e1.printStackTrace()
                }
            }
        }
    }

    private fun saveDeviceEntry(
        interfaceType: Int,
        logicalNamePrinter: String,
        deviceCategory: Int,
        logicalAddress: String
    ): Boolean {
        try {
            // The first entry with the same logical name is removed so addEntry does not add a
            // second one.
            val it: Iterator<*> = _loader.entries.iterator()
            while (it.hasNext()) {
                val entry = it.next() as JposEntry
                if (entry.logicalName == logicalNamePrinter) {
                    _loader.removeEntry(logicalNamePrinter)
                    break
                }
            }
            _loader.addEntry(
                logicalNamePrinter,
                deviceCategory,
                normalizeModel(logicalNamePrinter),
                interfaceType,
                logicalAddress
            )
            // Persisted before openPrinter calls open, which looks the entry up by logical name.
            _loader.saveFile()
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    override fun statusUpdateOccurred(statusUpdateEvent: StatusUpdateEvent) {
        Timber.tag("BixolonPrinter: ").d(getStatusMessage(statusUpdateEvent.status))
        // Other statuses are only logged.
        if (statusUpdateEvent.status == POSPrinterConst.PTR_SUE_IDLE) {
            try {
                if (_printer.deviceEnabled) {
                    // The idle status is the only place _ready becomes true; the text parked in
                    // _data is then printed once and cleared, if printText stored any before
                    // connecting.
                    _ready = true
                    val pending = _data
                    _data = null
                    if (pending != null) {
                        printText(pending)
                    }
                }
            } catch (e: JposException) {
                e.printStackTrace()
            }
        }
    }


    companion object
}
