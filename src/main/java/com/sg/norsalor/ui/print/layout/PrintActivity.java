package com.sg.norsalor.ui.print.layout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseActivity;

import app.model2.Entity2;
import app.print.receipt.ExtendedPrintHelper;
import app.print.receipt.PrintCallback;
import app.printer.PrinterType;
import app.service.DocumentService;
import app.ui.helpers.FileHelper;
import app.ui.helpers.UiHelper;
import app.util.SessionManager;
import printer.Printer;
import printer.PrinterFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base of the print screens. Shows the document (getPrintData, read by the printable fragments of
 * the layout) in the layout that suits the printer's paper width, or a report image saved before
 * (useSavedImage). Printing writes the picture to SG-Distribution/reports/sgdist.png, the file the
 * printers read, and connects the current user's printer.
 */
public abstract class PrintActivity extends BaseActivity implements PrintCallback {

    protected static final String REPORTS_FOLDER = "SG-Distribution/reports";
    protected static final String PRINT_FILE = "sgdist.png";

    /** The layout shown; chooseLayout may change it. */
    protected int layoutId;
    /** Whether the screen shows and prints the saved report image instead of drawing the layout. */
    protected boolean useSavedImage;
    private Printer printer;
    protected boolean printFileFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutId = getLayout4Inches();
        useSavedImage = false;
        chooseLayout();
        setContentLayout(layoutId, true);
        if (useSavedImage) {
            showSavedImage();
        }
    }

    /** Chooses layoutId (and useSavedImage) by the printer; the four-inch layout stays otherwise. */
    protected void chooseLayout() {
    }

    /** The current user's printer type; null when none is chosen. */
    protected PrinterType getPrinterType2() {
        return SessionManager.getInstance().getCurrentUser().getPrinterType();
    }

    private File reportsFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), REPORTS_FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    private void showSavedImage() {
        ImageView imageView = getImageViewId() != 0 ? findViewById(getImageViewId()) : null;
        File image = new File(reportsFolder(), getReportName() + ".png");
        if (imageView != null && image.exists()) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(image.getAbsolutePath()));
        }
    }

    /** The printer of the current user's printer type; null (with a notice) when none is chosen. */
    public Printer getPrinter() {
        if (printer == null) {
            PrinterType printerType = getPrinterType2();
            if (printerType == null) {
                UiHelper.showSnackbarLong(this, getContentRootView(), getString(R.string.no_printers_selected));
                return null;
            }
            printer = PrinterFactory.createPrinter(printerType, this, this);
        }
        return printer;
    }

    /** Writes the picture to print: the saved report image, or the drawn layout. */
    protected void createPrintFile() {
        File target = new File(reportsFolder(), PRINT_FILE);
        printFileFailed = false;
        try {
            if (useSavedImage) {
                File saved = new File(reportsFolder(), getReportName() + ".png");
                if (!saved.getAbsolutePath().equals(target.getAbsolutePath())) {
                    FileHelper.copyFile(saved, target);
                }
                return;
            }
            View content = printedView();
            Bitmap bitmap = ExtendedPrintHelper.captureView(content);
            if (bitmap == null) {
                return;
            }
            try (OutputStream out = new FileOutputStream(target)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                bitmap.recycle();
            }
        } catch (IOException e) {
            printFileFailed = true;
            Log.e("PrintActivity", e.getMessage(), e);
        }
    }

    /** The drawn document: the content of the scroll view, or the whole screen's content. */
    private View printedView() {
        View scroll = getScrollViewId() != 0 ? findViewById(getScrollViewId()) : null;
        if (scroll instanceof ViewGroup && ((ViewGroup) scroll).getChildCount() > 0) {
            return ((ViewGroup) scroll).getChildAt(0);
        }
        View horizontal = getHorizontalScrollId() != 0 ? findViewById(getHorizontalScrollId()) : null;
        if (horizontal instanceof ViewGroup && ((ViewGroup) horizontal).getChildCount() > 0) {
            return ((ViewGroup) horizontal).getChildAt(0);
        }
        return ((ViewGroup) getContentRootView()).getChildAt(0);
    }

    /** The print button's handler. */
    public void print(View v) {
        createPrintFile();
        if (printFileFailed) {
            return;
        }
        Printer current = getPrinter();
        if (current != null) {
            current.connect();
        }
    }

    @Override
    public void onPrintStart() {
        showProgressDialog(R.string.printing);
    }

    @Override
    public void onPrintEnd() {
        hideProgressDialog();
    }

    public abstract int getLayout4Inches();

    public abstract int getLayout2Inches();

    public abstract int getHorizontalScrollId();

    public abstract int getScrollViewId();

    public abstract int getImageViewId();

    public abstract int getPreviewLayoutId();

    /** The service the printed document comes from; null when there is none. */
    public abstract DocumentService getReportService();

    /** The document to print; the printable fragments read it. */
    public abstract Entity2 getPrintData();

    /** The name of the saved report image (without ".png"). */
    public abstract String getReportName();
}
