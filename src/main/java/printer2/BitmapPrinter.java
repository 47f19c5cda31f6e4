/*
 * Prints a stored report image on a PAX terminal printer through the NeptuneLite DAL. The
 * constructor obtains the printer, and connect() initialises it and then prints the image.
 * PrintCallback is told when printing starts and ends.
 */
package printer2;

import app.print.receipt.PrintCallback;

import printer.Printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.pax.dal.IDAL;
import com.pax.dal.IPrinter;
import com.pax.dal.exceptions.PrinterDevException;
import com.pax.neptunelite.api.NeptuneLiteUser;

import java.io.File;

public class BitmapPrinter implements Printer {

    private IDAL dal = null;
    private IPrinter printer;
    PrintCallback listener;


    public BitmapPrinter(Context ctx , PrintCallback listener) {
        this.listener = listener;

        try {
            dal = NeptuneLiteUser.getInstance().getDal(ctx.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        printer = dal.getPrinter();

    }


    @Override
    public void print() {


    }

    @Override
    public int getStatus() {
        // Returns the same constant on every call without querying the device.
        return 384;
    }

    @Override
    public void connect() {
        try {
            printer.init();
            // Printing follows init directly, so a PrinterDevException from init skips the print.
            printReport(null);
        } catch (PrinterDevException e) {
            e.printStackTrace();
        }
    }

    public void printReport(String s) {
        // The image path under external storage is fixed; when no file is there, nothing prints
        // and no callbacks fire.
        File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "SG-Distribution/reports" + File.separator + "sgdist.png");
        if (f.exists()) {
            if (listener != null) {
                listener.onPrintStart();
            }
            // inScaled=false keeps the decoded bitmap at the file's pixel size instead of
            // rescaling it for screen density.
            Bitmap bmp = BitmapFactory.decodeFile(f.getAbsolutePath() , new BitmapFactory.Options(){{inScaled=false;}});
            try {
                printer.setGray(4);
                printer.printBitmap(bmp);
                printer.step(150);
                printer.start();
            } catch (PrinterDevException e) {
                e.printStackTrace();
            }
            // onPrintEnd still fires after a PrinterDevException, since that exception is caught
            // above.
            if (listener != null) {
                listener.onPrintEnd();
            }
        }

    }
}
