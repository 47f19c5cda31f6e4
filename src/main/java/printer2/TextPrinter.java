/*
 * Prints text on a PAX terminal by rendering it into a bitmap page and sending that bitmap to the
 * DAL printer. printText wraps each job in PrintCallback start and end notices, with one-second
 * pauses around it. renderAndPrint lays out the string and reinitialises the printer for every
 * job.
 */
package printer2;

import app.print.receipt.PrintCallback;

import printer.BasePrinter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.pax.dal.IDAL;
import com.pax.dal.IPrinter;
import com.pax.dal.exceptions.PrinterDevException;
import com.pax.gl.page.IPage;
import com.pax.gl.page.PaxGLPage;
import com.pax.neptunelite.api.NeptuneLiteUser;

import java.io.IOException;

public class TextPrinter extends BasePrinter {

    private IDAL dal = null;
    private IPrinter printer;
    private PaxGLPage pageRenderer;
    PrintCallback listener;
    public TextPrinter(Context ctx, PrintCallback listener) {
        super(ctx, listener);
        this.pageRenderer = PaxGLPage.getInstance(ctx.getApplicationContext());
        this.listener = listener;


        try {
            dal = NeptuneLiteUser.getInstance().getDal(ctx.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        printer = dal.getPrinter();


    }

    @Override
    public int getLineWidth() {
        // Fixed line width reported to the base printer, whatever the device.
        return 35;
    }

    @Override
    public void printText(final String string) {
        try {
            if (listener != null) {
                listener.onPrintStart();
            }
            // These two pauses make each call block its thread for at least two seconds.
            Thread.sleep(1000);
            renderAndPrint(string);
            Thread.sleep(1000);
        } catch (IOException e) {
            // On IOException or interruption, onPrintEnd is still sent from the finally block.
            Log.v("PRINT ERROR", e.getMessage());
        } catch (InterruptedException e) {
            // Restores the interrupt flag cleared by the throw, so callers further up can still
            // see it.
            Thread.currentThread().interrupt();
            Log.v("PRINT ERROR", e.getMessage());
        } finally {
            if (listener != null) {
                listener.onPrintEnd();
            }
        }
    }
    @Override
    protected void renderAndPrint(String str) throws IOException {
        // Each call builds a fresh single-line page that holds the whole string, left aligned.
        IPage page = pageRenderer.createPage();
        page.addLine().addUnit(str, 24, IPage.EAlign.LEFT);

        Bitmap bitmap = pageRenderer.pageToBitmap(page, 384);

        try {
            // init() runs before every job, so settings such as the gray level are applied again
            // each time.
            printer.init();
            printer.setGray(4);
            printer.printBitmap(bitmap);
            printer.start();
        } catch (PrinterDevException e) {
            // Device errors are only printed here and never reach printText, which still reports
            // onPrintEnd as usual.
            e.printStackTrace();
        }
    }
}
