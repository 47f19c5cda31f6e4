package app.logging;

import app.location.ui.AppPermissions;
import app.ui.helpers.UiHelper;

import com.sg.norsalor.R;
import com.sg.norsalor.common.DistributionApplication;

import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Appends network request and result entries to one log file on external storage. The file is
 * rotated daily when the single instance is created.
 */
public class NetworkLogger {
    private enum LogType {
        Request("request"), ResponseStatus("response status"), Result("result"),
        ErrorResult("error result");

        private final String value;

        LogType(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    public static String LOG_FILE_NAME = "sampleapp_network.log";
    private static NetworkLogger INSTANCE = new NetworkLogger();
    private Writer writer;
    private static String MESSAGE_FORMAT = "<sampleapp:{0} - {1} - {2}>";
    private File logFile;
    /**
     * True means the next failure may show a toast. It is reset after each success, so at most one
     * toast appears per run of failures.
     */
    private static boolean errorShown = true;
    public static boolean enabled = false;

    private NetworkLogger() {
        File f = new File(Environment.getExternalStorageDirectory(), "SampleApp/logs");
        if (!f.exists()) {
            f.mkdirs();
        }
        File cl = new File(Environment.getExternalStorageDirectory(), "SampleApp/logs" + File.separator + LOG_FILE_NAME);
        // archive a log file left over from another day under a dated name
        if (cl.exists()) {
            Date ld = new Date(cl.lastModified());
            Calendar lastModified = Calendar.getInstance();
            lastModified.setTime(ld);
            Calendar cur = Calendar.getInstance();
            // Only the day of the year is compared, so a file from the same day in a different
            // year is not archived.
            if (lastModified.get(Calendar.DAY_OF_YEAR) != cur.get(Calendar.DAY_OF_YEAR)) {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                String name = "sampleapp_network_" + df.format(ld);
                String ext = ".log";
                File nn = new File(Environment.getExternalStorageDirectory(), "SampleApp/logs" + File.separator + name + ext);
                // If a file for that date already exists the rename may fail, and the old file is
                // then reused.
                cl.renameTo(nn);
            }
        }
    }


    private void openWriter() {
        try {
            // logFile is only set inside this branch and in clearLog, so it is null before the
            // first write. A writer opened earlier is kept while the file still exists.
            if (logFile == null || !logFile.exists()) {
                this.logFile = new File(Environment.getExternalStorageDirectory(), "SampleApp/logs" + File.separator + LOG_FILE_NAME);
                if (this.writer == null) {
                    writer = new FileWriter(logFile, true);
                    errorShown = true;
                }
            }
        } catch (IOException e) {
            if (errorShown) {
                UiHelper.showToast(DistributionApplication.getInstance(), DistributionApplication.getInstance().getString(R.string.error_opening_log_file), Toast.LENGTH_SHORT);
                errorShown = false;
            }
        }
    }

    private String formatEntry(LogType type, String message) {
        // Entries look like <sampleapp:request - <date> - calling : [url]>.
        return MessageFormat.format(MESSAGE_FORMAT, type.toString(), new Date(), message);
    }

    public static NetworkLogger getInstance() {
        return INSTANCE;
    }

    private synchronized void write(LogType type, String message) {
        if (!enabled) {
           return;
        }

        // No entry is written without mounted storage and storage permission.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                || !AppPermissions.STORAGE_PERMISSIONS.isGranted(DistributionApplication.getInstance()))
            return;

        openWriter();

        // Null messages are dropped only after the writer has been opened.
        if (message == null || writer == null) {
            return;
        }
        try {
            writer.write(formatEntry(type, message) + "\n");
            writer.flush();
            errorShown = true;
        } catch (IOException e) {
            if (errorShown) {
                UiHelper.showToast(DistributionApplication.getInstance(), DistributionApplication.getInstance().getString(R.string.error_writing_log_file), Toast.LENGTH_SHORT);
                errorShown = false;
            }
        }
    }

    public void logRequestWithData(String url, String data) {
        write(LogType.Request, "calling : [" + url + "]" + " Data : [" + data + "]");
    }

    public void logRequest(String url) {
        write(LogType.Request, "calling : [" + url + "]");
    }

    public void logError(String message) {
        write(LogType.ErrorResult, "Error Result : [" + message + "]");
    }

    public void logResponseStatus(String status) {
        write(LogType.ResponseStatus, "Status : [" + status + "]");
    }

    public void logResult(String result) {
        write(LogType.Result, "Result : [" + result + "]");
    }

    public void clearLog() {
        try {
            logFile = new File(Environment.getExternalStorageDirectory(), "SampleApp/logs" + File.separator + LOG_FILE_NAME);
            if (logFile.exists()) {
                logFile.delete();
            }
            // The writer is closed after the file is deleted, so the next write reopens a new
            // file.
            if (writer != null) {
                writer.close();
                writer = null;
            }
        } catch (Exception e) {
            XmlLogger.getLogger().logError("network Log", null, e);
        }
    }
}
