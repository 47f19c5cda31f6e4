package com.sg.norsalor.ui.print.layout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.sg.norsalor.R;
import com.sg.norsalor.common.MyApp;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;
import com.sg.norsalor.ui.salesdoceditor.hsi.HotSalesInvoiceActivity;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.printer.PrinterType;
import app.sales.ServiceLocator;
import app.util.DateTimeUtils;
import app.util.SessionManager;
import stubs.server.CompanyServer;
import testing.HotSale;
import testing.LoggedIn;
import testing.NetworkPrinter;
import testing.ProcessState;

/** A hot sale invoice made in its editor, opened again as its list opens it, prints from its print preview on the user's network printer; saved unpriced, its preview shows no price. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintHotSalesInvoiceActivityTest {

    private CompanyServer server;

    @Before
    public void start() throws Exception {
        ProcessState.reset();
        server = CompanyServer.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void thePreviewPrintsTheInvoiceOnTheNetworkPrinter() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        // an invoice of three bottles of water, made and saved in the editor
        HotSale.prepare(server, menu);
        HotSale.water(menu, server, "3");

        try (NetworkPrinter printer = new NetworkPrinter(menu)) {
            PrintHotSalesInvoiceActivity print = preview(menu);
            // the preview shows the invoice: its date (made today) in the header, its one line (3 x 25,000, as the
            // calculation priced it)
            assertEquals(DateTimeUtils.formatDate(new Date(DateTimeUtils.getCurrentTimeMillis())),
                    ((TextView) print.findViewById(R.id.printDateTextView)).getText().toString());
            PreviewLine.showsWater(print, "3", "25,000", "75,000");

            printer.printsPreview(print);
        }
    }

    @Test
    public void anInvoiceSavedUnpricedShowsNoPrice() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        HotSale.prepare(server, menu);
        HotSale.saved(menu, "3");
        // the calculation declined: the line is stored unpriced (its FEE -1), which the preview shows as no price
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PreviewLine.showsWater(preview(menu), "3", "", "0");
    }

    /** The user's printer (the settings screen's choice) a P1000; the saved invoice opened in its editor as its list opens it, its menu's print preview. */
    private static PrintHotSalesInvoiceActivity preview(MainMenuActivity menu) throws Exception {
        SessionManager.getInstance().getCurrentUser().setPrinterType(PrinterType.PRINTER_TYPE_P1000.getId());
        SupportSQLiteDatabase db = ((MyApp) menu.getApplication()).getDatabase().getOpenHelper().getReadableDatabase();
        long id;
        try (Cursor saved = db.query("select _id from TBL_DM_HOT_SALES_INVOICE")) {
            saved.moveToFirst();
            id = saved.getLong(0);
        }
        Intent open = new Intent(menu, HotSalesInvoiceActivity.class).putExtra("HOT_SALES_INVOICE_ID", id).putExtra("SALES_DOC_SAVED", true)
                .putExtra("CUSTOMER_DATA", ServiceLocator.getAttachmentService().getCustomerBySrvPk(101L, false));
        HotSalesInvoiceActivity editor = Robolectric.buildActivity(HotSalesInvoiceActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(editor).clickMenuItem(R.id.print);
        Intent preview = shadowOf(editor).getNextStartedActivity();
        assertEquals(PrintHotSalesInvoiceActivity.class.getName(), preview.getComponent().getClassName());
        PrintHotSalesInvoiceActivity print = Robolectric.buildActivity(PrintHotSalesInvoiceActivity.class, preview).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return print;
    }
}
