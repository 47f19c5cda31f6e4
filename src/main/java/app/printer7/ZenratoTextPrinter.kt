package app.printer7

import android.content.Context
import app.print.receipt.PrintCallback
import com.zenrato.printer.ZenratoArabic
import printer.BasePrinter

/**
 * Zenrato text printer: sends each line right-aligned, shaped by ZenratoArabic into the printer's
 * PFB font codes, over the printer connection.
 */
class ZenratoTextPrinter(context: Context, callback: PrintCallback) : BasePrinter(context, callback) {

    override fun writeText(data: String) {
        val out = outputStream
        out.write(byteArrayOf(0x1b, 0x40, 0x1b, 0x61, 0x02))
        data.split("\n").forEach {
            out.write(ZenratoArabic.encodePFB(it))
            out.write(0x0a)
        }
        out.write(byteArrayOf(0x0a, 0x0a))
        out.flush()
    }
}
