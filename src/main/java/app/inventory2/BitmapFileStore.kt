/*
 * Keeps bitmaps as PNG files in the app's private files directory and names each one by a base
 * name with .png appended. The methods copy, delete, read raw bytes from, decode and save these
 * files, and they share no state beyond that directory.
 */
package app.inventory2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.IOException

class BitmapFileStore {

    companion object {
        @JvmStatic
        fun copyImage(context: Context, mainFileName: String, targetFileName: String) {
            val file = File(context.filesDir.absolutePath, "$mainFileName.png")
            // An existing target is overwritten, and the source file must exist or copyTo throws.
            file.copyTo(File(context.filesDir.absolutePath, "$targetFileName.png"), true)
        }


        @JvmStatic
        fun deleteImage(context: Context, fileName: String?): Boolean {
            var success = false

            try {
                // deleteFile returns false when nothing was deleted; a null fileName becomes the
                // file name null.png.
                success = context.deleteFile("$fileName.png")
            } catch (e1: Exception) {
                e1.printStackTrace()
            }

            return success
        }

        @JvmStatic
        fun readImageBytes(context: Context, fileName: String) : ByteArray {
            val file = File(context.filesDir.absolutePath, "$fileName.png")
            return if (file.exists()) {
                file.readBytes()
            } else {
                // A missing file yields an empty array rather than null.
                byteArrayOf()
            }
        }

        @JvmStatic
        fun loadBitmap(context: Context, fileName: String): Bitmap? {
            var result: Bitmap? = null

            val file = File(context.filesDir.absolutePath, "$fileName.png")
            if(file.exists()) {
                val buffer = file.readBytes()
                // decodeByteArray returns null when the bytes are not a decodable image, so a null
                // result means the file is either missing or unreadable.
                result = BitmapFactory.decodeByteArray(buffer, 0, buffer.size)
            }

            return result
        }

        @JvmStatic
        fun saveBitmap(context: Context, fileName: String, bmp: Bitmap): Boolean {
            try {
                context.openFileOutput("$fileName.png", Context.MODE_PRIVATE).use { out ->
                    val isSaved = bmp.compress(Bitmap.CompressFormat.PNG, 100, out)
                    if(!isSaved) {
                        throw IOException("Couldn't save bitmap.")
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                return false
            }

            return true
        }

    }

}
