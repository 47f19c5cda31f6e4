/*
 * Hands an already generated PDF report from external storage to the Android print framework. The
 * framework calls onLayout first, which describes the document by the current fileName with an
 * unknown page count. It then calls onWrite, which finds the report under the reports folder and
 * copies its bytes into the framework's destination descriptor. onWrite appends the PDF extension
 * to the shared fileName field, so any later onLayout call reports the suffixed name.
 */
package app.print2;

import app.printer.FileExtension;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DmPrintDocumentAdapter extends PrintDocumentAdapter {

    Context context;

    String fileName;

    public DmPrintDocumentAdapter(Context context, String fileName) {
        this.context = context;

        this.fileName = fileName;
    }

    @Override
    public void onFinish() {
        Log.i("DmPrintDocumentAdapter", "onFinish");
        super.onFinish();

    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback callback,
                         Bundle metadata) {

        // A cancelled layout is reported at once, so no document info is built for a job that is
        // being abandoned.
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        // The page count is left unknown because the PDF is only streamed byte for byte and is
        // never parsed.
        android.print.PrintDocumentInfo info = new android.print.PrintDocumentInfo.Builder(
                fileName).setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN).build();

        // Passing true tells the framework that the layout changed, so it goes on to request the
        // content through onWrite.
        callback.onLayoutFinished(info, true);
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal, WriteResultCallback callback) {

        // The reports directory and any missing parent directories are created here, before the
        // file path is built from them.
        File filePath = new File(Environment.getExternalStorageDirectory(), "SG-Distribution/reports" + File.separator);
        if (!filePath.exists())
            filePath.mkdirs();

        // The field itself is changed, so the extension is appended only once even over repeated
        // writes; a name that already ends with it is left as is.
        if (!fileName.endsWith(FileExtension.PDF.getFileNameExtension()))
            fileName += FileExtension.PDF.getFileNameExtension();

        File file = new File(filePath.getAbsolutePath() + File.separator + fileName);
        if (file.exists()) {
            InputStream input = null;
            OutputStream output = null;

            try {
                input = new FileInputStream(file);
                output = new FileOutputStream(destination.getFileDescriptor());

                // The file is copied in 1024-byte chunks until read returns -1 at end of file.
                byte[] buf = new byte[1024];
                int bytesRead;

                while ((bytesRead = input.read(buf)) > 0) {
                    output.write(buf, 0, bytesRead);
                }

                // The requested pages argument is not consulted; the callback always reports
                // ALL_PAGES, because the whole file was copied.
                callback.onWriteFinished(new PageRange[]{
                        PageRange.ALL_PAGES
                });

            } catch (FileNotFoundException ee) {
                Log.e("DmPrintDocumentAdapter", "onWrite", ee);
                callback.onWriteFailed(ee.getMessage());
            } catch (Exception e) {
                Log.e("DmPrintDocumentAdapter", "onWrite", e);
                callback.onWriteFailed(e.getMessage());
            } finally {
                // The finally block closes both streams whether the copy succeeded or failed; an
                // error while closing is only printed and does not change the callback already
                // sent.
                try {
                    if (input != null)
                        input.close();
                    if (output != null)
                        output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // The report file is missing, so nothing can be written.
            callback.onWriteFailed("Report file not found: " + file.getAbsolutePath());
        }
    }
}
