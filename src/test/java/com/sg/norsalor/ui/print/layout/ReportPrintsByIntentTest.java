package com.sg.norsalor.ui.print.layout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.printer.PrinterType;
import app.util.SessionManager;
import app.workflow.Contact;
import app.workflow.Item;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.NetworkPrinter;
import testing.ProcessState;

/**
 * Two report previews that no screen of the first commit opens, started by their Intent with the rows in REPORT_DATA
 * (as SalesInvoicesBalanceStatusReportFragment starts its own): each shows its rows and prints them on the network printer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportPrintsByIntentTest {

    private CompanyServer server;
    private MainMenuActivity menu;

    @Before
    public void start() throws Exception {
        ProcessState.reset();
        server = CompanyServer.start();
        menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        SessionManager.getInstance().getCurrentUser().setPrinterType(PrinterType.PRINTER_TYPE_P1000.getId());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void salesInvoicesPerPaymentAgreement() throws Exception {
        ArrayList<Item> rows = new ArrayList<>();
        for (String code : new String[] {"Cash", "Cheque 30 days"}) {
            Item row = new Item();
            row.setCode(code);
            rows.add(row);
        }
        try (NetworkPrinter printer = new NetworkPrinter(menu)) {
            PrintSalesInvoiceReportPerPaymentAgreementActivity print = Robolectric.buildActivity(PrintSalesInvoiceReportPerPaymentAgreementActivity.class,
                    new Intent(menu, PrintSalesInvoiceReportPerPaymentAgreementActivity.class).putExtra("REPORT_DATA", rows)).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = print.findViewById(2131363451);
            assertEquals(2, list.getAdapter().getCount());
            assertEquals("Cheque 30 days", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.itemTitleTextView)).getText().toString());
            printer.printsPreview(print);
        }
    }

    @Test
    public void latestInvoicesBalanceStatus() throws Exception {
        ArrayList<Contact> rows = new ArrayList<>();
        // a type-2 row: credit (city) and what is left of the invoice amount (address) after it
        rows.add(new Contact("2", null, "INV-7001", null, "500", "120"));
        try (NetworkPrinter printer = new NetworkPrinter(menu)) {
            PrintLatestInvoicesBalanceStatusReportActivity print = Robolectric.buildActivity(PrintLatestInvoicesBalanceStatusReportActivity.class,
                    new Intent(menu, PrintLatestInvoicesBalanceStatusReportActivity.class).putExtra("REPORT_DATA", rows)).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = print.findViewById(R.id.layout_list_view);
            assertEquals(1, list.getAdapter().getCount());
            assertEquals("380", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text_status_bld)).getText().toString());
            printer.printsPreview(print);
        }
    }
}
