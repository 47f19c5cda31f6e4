/*
 * Implements the printer interface by turning a saved report PNG into a tinted JPEG and handing it
 * to an external activity for printing. connect triggers the work by calling printFactor with
 * null, which rewrites the JPEG and brackets the work with the callback's start and end
 * notifications.
 */
package app.print

import com.sg.norsalor.R
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Environment
import android.util.Log
import androidx.core.content.ContextCompat
import app.print.receipt.PrintCallback
import printer.Printer
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

class ExtendedPrintHelper(
    private val activity: Activity,
    private val callback : PrintCallback
) : Printer {

    /**
     * Returns a fixed status code, whatever the device state.
     */
    override fun getStatus(): Int {
        return 384
    }

    override fun connect() {
        printFactor(null)
    }

    override fun print() {
    }



    fun printFactor(data: String?) {
        val path = Environment.getExternalStorageDirectory().absolutePath + File.separator +
                "SG-Distribution" + File.separator + "reports" + File.separator + "sgdist.png"

        val imageFile = File(path)
        val rootPath = Environment.getExternalStorageDirectory().absolutePath+ File.separator + "print_sepehr"
        File(rootPath).mkdir()

        val rootPath2 = Environment.getExternalStorageDirectory().absolutePath+ File.separator + "print_sepehr"+ File.separator + "factor.jpg"
        val file = File(rootPath2)
        // The old JPEG is deleted before the source image is checked, so it is gone even when no
        // new one gets written.
        if (file.exists()){
            file.delete()
        }

        // When the PNG is missing, the method returns without calling onPrintStart or onPrintEnd.
        if (imageFile.exists()) {

            callback.onPrintStart()

            val myBitmap = BitmapFactory.decodeFile(path)

            // Tint the report image and save it as a JPEG for the external print activity
            val paint = Paint()
            // OVERLAY blends the app color into each pixel as the image is drawn onto a fresh
            // ARGB_8888 bitmap of the same size.
            paint.colorFilter = PorterDuffColorFilter(
                ContextCompat.getColor(
                    activity, R.color.blue_pp
                ), PorterDuff.Mode.OVERLAY
            )
            val target = Bitmap.createBitmap(myBitmap.width, myBitmap.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(target)
            canvas.drawBitmap(myBitmap, 0f, 0f, paint)

            var fos: OutputStream? = null
            try {
                fos = FileOutputStream(rootPath2)
                target.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                fos.flush()
                fos.close()

            } catch (e: FileNotFoundException) {
                // On a write failure, the error is logged and onPrintEnd is still sent, but the
                // external activity is not started.
                Log.e("ExtendedPrintHelper", e.message, e)
                callback.onPrintEnd()
                return

            } catch (e: IOException) {
                Log.e("ExtendedPrintHelper", e.message, e)
                callback.onPrintEnd()
                return
            } finally {
                fos?.close()
            }
            // CLEAR_TOP reuses an existing instance of the target activity instead of stacking
            // another one, and 1006 is the request code that its result carries back to the host
            // activity.
            val intent_PrintFactorActivity = Intent("com.dml.sima7.sepehr.activity.Intent_PrintFactorActivity")
            intent_PrintFactorActivity.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            activity.startActivityForResult(intent_PrintFactorActivity, 1006)
            callback.onPrintEnd()
        }
    }
}
