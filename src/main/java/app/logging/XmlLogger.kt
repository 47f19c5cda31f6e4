/*
 * Writes XML-formatted log entries to one file in the external-storage logs folder, through a
 * single lazily created shared instance. Construction makes the folder and renames a log last
 * modified on another day of the year to a dated name. Each public call goes through the
 * synchronized writeEntry, which checks that storage is mounted and permission is granted, reopens
 * the file and appends one element built by formatEntry. The companion's reportFailures flag lets
 * a failure toast appear once, until a later open or write succeeds.
 */
package app.logging

import android.os.Build
import android.os.Environment
import android.widget.Toast
import app.location.ui.AppPermissions
import app.location.ui.PermissionRequirement
import app.ui.helpers.UiHelper
import com.sg.norsalor.R
import com.sg.norsalor.business.exception.BusinessException
import com.sg.norsalor.common.DistributionApplication
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.PrintWriter
import java.io.UnsupportedEncodingException
import java.io.Writer
import java.text.MessageFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class XmlLogger private constructor() {
    /**
     * Replaced on every writeEntry by openLogFile; it stays null when the open throws.
     */
    private var writer: Writer? = null
    private var logFile: File? = null

    /**
     * The lowercase value becomes the element name after "sg:", e.g. Error yields <sg:error ...>.
     */
    private enum class LogLevel(private val value: String) {
        Info("info"),
        Error("error"),
        Debug("debug");

        override fun toString(): String {
            return value
        }
    }

    init {
        var directory = File(
            Environment.getExternalStorageDirectory(),
            "SG-Distribution/logs"
        )
        if (!directory.exists()) directory.mkdirs()
        val separator = File.separator
        val currentLogFile = File(
            Environment.getExternalStorageDirectory(),
            "SG-Distribution/logs" + separator + "sg_distribution_log.xml"
        )
        // Archive a log from an earlier day under a dated name
        if (currentLogFile.exists()) {
            val lastModifiedDate = Date(currentLogFile.lastModified())
            val lastModified = Calendar.getInstance()
            lastModified.time = lastModifiedDate
            val now = Calendar.getInstance()
            // Example: a log last modified on day 40 and read on day 41 is renamed to
            // sg_distribution_log_ plus its yyyy-MM-dd modification date plus .xml, so the next
            // open starts a fresh file with a declaration.
            if (lastModified[Calendar.DAY_OF_YEAR] !=
                now[Calendar.DAY_OF_YEAR]
            ) {
                val formatter = SimpleDateFormat("yyyy-MM-dd")
                currentLogFile.renameTo(
                    File(
                        Environment.getExternalStorageDirectory(),
                        "SG-Distribution/logs" + separator + "sg_distribution_log_" + formatter.format(
                            lastModifiedDate
                        ) + ".xml"
                    )
                )
            }
        }
    }

    /**
     * Called before every entry, so each entry gets a newly opened appending writer and the size
     * check runs each time.
     */
    private fun openLogFile() {
        try {
            val previous = writer
            writer = null
            previous?.close()
            logFile = File(
                Environment.getExternalStorageDirectory(),
                "SG-Distribution/logs" + File.separator + "sg_distribution_log.xml"
            )
            // An existing file is appended to, or deleted first when larger than 1,048,576 bytes,
            // after which FileWriter creates it empty again.
            if (logFile!!.exists()) {
                if (logFile!!.length() > 1024 * 1024) {
                    if (writer != null) {
                        writer!!.close()
                        writer = null
                    }
                    // Delete the file once it grows past 1 MB
                    logFile!!.delete()
                }
                writer = FileWriter(logFile, true)
                reportFailures = true
            } else {
                // Only a file that did not exist before gets the XML declaration as its first
                // line.
                writer = FileWriter(logFile, true)
                writer!!.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n")
                reportFailures = true
            }
        } catch (e: IOException) {
            // Shows the toast only for the first failure in a row; a later successful open or
            // write sets the flag back to true.
            if (reportFailures) {
                UiHelper.showToast(
                    DistributionApplication.getInstance()!!, DistributionApplication.getInstance()!!
                        .getString(R.string.msg_log_file_not_exists), Toast.LENGTH_SHORT
                )
                reportFailures = false
            }
        }
    }

    /**
     * Ampersands are replaced first so the entities added by the later replacements are not
     * escaped again, e.g. "a<b" becomes "a&lt;b"; null stays null.
     */
    private fun escapeXml(text: String?): String? =
        text?.replace("&", "&amp;")?.replace("<", "&lt;")?.replace(">", "&gt;")
            ?.replace("\"", "&quot;")?.replace("'", "&apos;")

    private fun stackTraceToString(t: Throwable): String? {
        try {
            val out = ByteArrayOutputStream()
            // Closing the PrintWriter flushes the trace into the buffer before its bytes are read
            // as UTF-8.
            val ps = PrintWriter(out)
            t.printStackTrace(ps)
            ps.close()
            return out.toString("UTF-8")
        } catch (e: UnsupportedEncodingException) {
            throw RuntimeException(e)
        }
    }

    /**
     * With args, the message is passed through MessageFormat, e.g. "Saved {0}" with ["x"] gives
     * "Saved x"; a null message becomes empty. A throwable adds data and stacktrace children, and
     * only a BusinessException fills data with its full message and cause messages. The time is
     * MessageFormat's default rendering of the current Date.
     */
    private fun formatEntry(
        logLevel: LogLevel, message: String?,
        args: Array<Any?>?, t: Throwable?
    ): String {
        var extraData: String? = ""
        var msg = ""
        msg = message ?: ""
        if (message != null && args != null) msg = MessageFormat.format(message, *args)
        if (t != null) {
            if (t is BusinessException) {
                val bex = t
                extraData = bex.getFullMessage(DistributionApplication.getInstance()) + "\n"
                extraData += bex.getCauseMessages(
                    DistributionApplication.getInstance()
                )
            }
            return MessageFormat.format(
                "<sg:{0} time=\"{1}\" androidVersion=\"{2}\"  " +
                        "locale=\"{3}\" message=\"{4}\">\n" +
                        "\t<data>\n" +
                        "{5}" +
                        "\t</data>\n" +
                        "\t<stacktrace>\n" +
                        "{6}" +
                        "\t</stacktrace>\n" +
                        "</sg:{0}>\n",
                logLevel.toString(), Date(),
                Build.VERSION.RELEASE, Locale.getDefault().language,
                escapeXml(msg), escapeXml(extraData), escapeXml(stackTraceToString(t))
            )
        } else return MessageFormat.format(
            "<sg:{0} time=\"{1}\" androidVersion=\"{2}\"  " +
                    "locale=\"{3}\" message=\"{4}\"> </sg:{0}>\n",
            logLevel.toString(), Date(),
            Build.VERSION.RELEASE, Locale.getDefault().language,
            escapeXml(msg)
        )
    }

    /**
     * Synchronized, so entries from concurrent callers do not interleave and the writer is not
     * swapped mid-write.
     */
    @Synchronized
    private fun writeEntry(
        logLevel: LogLevel, message: String?,
        args: Array<Any?>?, t: Throwable?
    ) {
        val storageState = Environment.getExternalStorageState()
        // Entries are silently dropped when storage is not mounted or the storage permission is
        // missing.
        if (storageState != Environment.MEDIA_MOUNTED) return
        if (!AppPermissions.STORAGE_PERMISSIONS.isSatisfied(
                DistributionApplication.getInstance()!!
            )
        ) return
        openLogFile()
        // Runs after openLogFile, so a call with neither message nor throwable still opens, and
        // may create or delete, the file but writes nothing.
        if (message == null && t == null) return
        try {
            // Entries already end in a newline, so the extra one leaves a blank line between
            // entries; the flush makes each entry reach the file immediately.
            writer!!.write(formatEntry(logLevel, message, args, t) + "\n")
            writer!!.flush()
            reportFailures = true
        } catch (e: IOException) {
            if (reportFailures) {
                Toast.makeText(
                    DistributionApplication.getInstance(),
                    R.string.msg_log_file_write_error, Toast.LENGTH_LONG
                )
                    .show()
                reportFailures = false
            }
        }
    }

    fun logInfo(message: String?, args: Array<Any?>?) {
        writeEntry(LogLevel.Info, message, args, null)
    }

    fun logError(message: String?, args: Array<Any?>?, t: Throwable?) {
        writeEntry(LogLevel.Error, message, args, t)
    }

    /**
     * Alias of logInfo.
     */
    fun log(message: String?, args: Array<Any?>?) = logInfo(message, args)

    /**
     * Alias of logError.
     */
    fun error(message: String?, args: Array<Any?>?, t: Throwable?) = logError(message, args, t)

    companion object {
        private var instance: XmlLogger? = null
        // Shared by all calls through the single instance.
        private var reportFailures = true

        @JvmStatic
        val logger: XmlLogger
            get() {
                // The check runs inside a lock on the companion, so concurrent first calls create
                // only one logger.
                synchronized(this) { if (instance == null) instance = XmlLogger() }
                return instance!!
            }

        @JvmStatic
        fun getInstance(): XmlLogger = logger
    }
}
