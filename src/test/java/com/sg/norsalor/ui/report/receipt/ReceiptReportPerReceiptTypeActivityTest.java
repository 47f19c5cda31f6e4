package com.sg.norsalor.ui.report.receipt;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;
import com.sg.norsalor.ui.print.layout.PrintReceiptReportPerReceiptTypeActivity;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.model2.Customer2;
import app.model2.ProcessRecord;
import app.model2.Ticket;
import app.sales.ServiceLocator;
import app.service.StockService;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.PhoneScreen;
import testing.ProcessState;
import testing.ReportsMenu;
import testing.TourScreen;

/** The receipts-per-type report, opened from the reports menu, counts and totals the receipts saved on the tour. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptReportPerReceiptTypeActivityTest {

    private CompanyServer server;
    private MainMenuActivity menu;

    @Before
    public void logInAndReceive() throws Exception {
        ProcessState.reset();
        server = CompanyServer.start();
        menu = TourScreen.receiveFromMenu(server, "visitor1"); // the tour with its customers, from the main menu
        TourScreen.startedFromMenu(menu);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theReportCountsReceiptsAndItemsAndTotalsThemPerType() throws Exception {
        receipt("250000");
        receipt("60000", "40000");

        ReceiptReportPerReceiptTypeActivity report = Robolectric.buildActivity(ReceiptReportPerReceiptTypeActivity.class,
                ReportsMenu.open(menu, menu.getString(R.string.customer_report_receipts_type_main_title))).setup().get();
        TextView receipts = report.findViewById(R.id.receipt_count);
        LoggedIn.waitFor(() -> receipts.getText().length() > 0);

        assertEquals("2", receipts.getText().toString());
        assertEquals("3", ((TextView) report.findViewById(R.id.receipt_entry_count)).getText().toString());
        assertEquals("350,000", ((TextView) report.findViewById(R.id.total_amount_summary)).getText().toString());
        // the cash row: the visit is not planned against an invoice, so its items stand on the other side
        RecyclerView list = report.findViewById(R.id.receipts_list);
        View row = ReportsMenu.row(list, R.id.typeView, report.getString(R.string.type_collection_measurable));
        assertEquals("3", ((TextView) row.findViewById(R.id.totalView)).getText().toString());
        assertEquals(350000.0, Double.parseDouble(((TextView) row.findViewById(R.id.sumTotalView)).getText().toString()), 0.001);
        // drawn at a phone's size: its dates, column heads, list and totals lie in the window, the list's row with its type and sum
        PhoneScreen.layOut(report);
        PhoneScreen.assertShown(report.findViewById(R.id.startDateTxt), report.findViewById(R.id.receipt_type), list,
                report.findViewById(R.id.receipt_count), report.findViewById(R.id.total_amount_summary));
        View drawn = list.getChildAt(0);
        PhoneScreen.assertShown(drawn.findViewById(R.id.typeView), drawn.findViewById(R.id.sumTotalView));
        assertEquals(report.getString(R.string.type_collection_measurable), PhoneScreen.words(drawn.findViewById(R.id.typeView)));
        assertEquals(350000.0, Double.parseDouble(PhoneScreen.words(drawn.findViewById(R.id.sumTotalView))), 0.001);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theReportPrintsItsRowsFromItsPrintPreview() throws Exception {
        receipt("250000");
        app.util.SessionManager.getInstance().getCurrentUser().setPrinterType(app.printer.PrinterType.PRINTER_TYPE_P1000.getId());
        ReceiptReportPerReceiptTypeActivity report = Robolectric.buildActivity(ReceiptReportPerReceiptTypeActivity.class,
                ReportsMenu.open(menu, menu.getString(R.string.customer_report_receipts_type_main_title))).setup().get();
        LoggedIn.waitFor(() -> ((TextView) report.findViewById(R.id.receipt_count)).getText().length() > 0);
        try (testing.NetworkPrinter printer = new testing.NetworkPrinter(menu)) {
            org.robolectric.Shadows.shadowOf(report).clickMenuItem(R.id.print_report);
            android.content.Intent preview = org.robolectric.Shadows.shadowOf(report).getNextStartedActivity();
            assertEquals(PrintReceiptReportPerReceiptTypeActivity.class.getName(), preview.getComponent().getClassName());
            PrintReceiptReportPerReceiptTypeActivity print = Robolectric.buildActivity(PrintReceiptReportPerReceiptTypeActivity.class, preview).setup().get();
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            // the preview holds the report's one row (cash) with its total
            android.widget.ListView rows = print.findViewById(R.id.report_list_view_067a);
            assertEquals(((RecyclerView) report.findViewById(R.id.receipts_list)).getAdapter().getItemCount(), rows.getAdapter().getCount());
            printer.printsPreview(print);
        }
    }

    /** A receipt of these cash amounts at the customer's collection on the received tour, saved as the receipt screens save it. */
    private static void receipt(String... amounts) throws Exception {
        StockService lookups = ServiceLocator.getStockService();
        Customer2 customer = ServiceLocator.getAttachmentService().getCustomerBySrvPk(101L, false);
        ProcessRecord receipt = new ProcessRecord();
        receipt.setPayment(ServiceLocator.getDocumentService().findActivity(customer, null, lookups.findAddress("ACTIVITY_TYPE", "4")));
        receipt.setCalculation(lookups.getOrder(1L));
        receipt.setType(lookups.findAddress("RECEIPT_STATUS_TYPE", "1"));
        ArrayList<Ticket> items = new ArrayList<>();
        for (String amount : amounts) {
            Ticket cash = new Ticket();
            cash.setContact(lookups.findAddress("RECEIPT_ITEM_TYPE", "1"));
            cash.setCode(amount);
            items.add(cash);
        }
        receipt.setSteps(items);
        ServiceLocator.getInventoryService().saveCustomerReceipt(receipt, customer, lookups.findAddress("SENDING_RECEIPT_TYPE", "1"));
    }
}
