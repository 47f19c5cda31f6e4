/*
 * Abstract base for invoice-style print screens. It returns the invoice title, the 2-inch, 4-inch
 * and 3-inch layouts, the scroll view ids and the preview view ids. After the base onCreate it
 * shows a stored logo when the subclass's getPrintData result carries a memo.
 */
package com.sg.norsalor.ui.print.layout;

import app.util.SessionManager;

import app.printer.PrinterType;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sg.norsalor.R;

import app.inventory2.BitmapFileStore;

public abstract class PrintInvoiceActivity extends DrataNoPrintActivity {

    @Override
    public int getTitleRes() {
        return R.string.print_invoice_title;
    }

    @Override
    public int getLayout4Inches() {
        return R.layout.activity_printable_sales_invoice;
    }

    @Override
    public int getHorizontalScrollId() {
        return R.id.printable_sales_invoice_hscrollview;
    }

    @Override
    public int getScrollViewId() {
        return R.id.printable_sales_invoice_scrollview;
    }

    @Override
    public int getImageViewId() {
        // WIFI_DIRECT printers get the m500 preview view; every other printer type gets the
        // standard preview, including a null type, because null is not equal to WIFI_DIRECT.
        PrinterType printerType = SessionManager.getInstance().getCurrentUser().getPrinterType();
        if (printerType != PrinterType.PRINTER_TYPE_WIFI_DIRECT)
            return R.id.printable_print_preview;
        else
            return R.id.printable_m500_print_preview;
    }

    @Override
    public int getPreviewLayoutId() {
        return R.layout.printable_print_preview;
    }

    @Override
    public int getLayout2Inches() {
        return R.layout.activity_printable_sales_invoice_cons;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getPrintData runs again on each call, so the document is loaded more than once here; a
        // null result skips the logo.
        if (getPrintData() != null && getPrintData().getMemo() != null) {
            showLogo(getPrintData().getMemo());
        }

    }


    /**
     * The logo label and image are made visible only when a bitmap is found for logoId; with a
     * null bitmap both views keep the visibility their layout gives them.
     */
    private void showLogo(@NonNull String logoId) {
        Bitmap bitmap = BitmapFileStore.Companion.loadBitmap(this, logoId);
        if (bitmap != null) {
            ((TextView) findViewById(R.id.invoice_logo_label)).setVisibility(View.VISIBLE);
            ImageView logoImageView = findViewById(R.id.printable_logo);
            logoImageView.setVisibility(View.VISIBLE);
            logoImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Not an override: the chooseLayout methods of the subclasses call it for 3-inch printers.
     */
    public int getThreeInchLayoutId() {
        return R.layout.activity_printable_sales_invoice_cons_80;
    }
}
