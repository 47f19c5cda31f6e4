package com.sg.norsalor.ui.report.dratano.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;
import com.sg.norsalor.ui.print.layout.PrintSalesInvoicesBalanceStatusReportActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.CompanyServer;
import testing.HotSale;
import testing.LoggedIn;
import testing.PhoneScreen;
import testing.ProcessState;
import testing.ReportsMenu;

/**
 * The sales invoices' reports, opened from the reports menu over two hot sale invoices (3 and 2 bottles of water) made
 * in the invoice editor: per product they make one row with their priced amount, per receipt status they stand in the no-receipt row.
 */
@RunWith(RobolectricTestRunner.class)
public class SalesInvoiceReportsTest {

    private CompanyServer server;
    private MainMenuActivity menu;

    @Before
    public void twoInvoices() throws Exception {
        ProcessState.reset();
        server = CompanyServer.start();
        menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        HotSale.prepare(server, menu);
        HotSale.water(menu, server, "3");
        HotSale.water(menu, server, "2");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void perProductTheWaterOfBothInvoicesIsOneRow() throws Exception {
        Activity report = Robolectric.buildActivity(SalesInvoiceReportPerProductActivity.class,
                ReportsMenu.open(menu, menu.getString(2131889059))).setup().get();
        TextView total = report.findViewById(R.id.total_amount_value);
        LoggedIn.waitFor(() -> total.getText().length() > 0);

        // one row for the product, its quantity summed over both invoices
        RecyclerView list = report.findViewById(R.id.rvPresaleDocumentsList);
        assertEquals(1, list.getAdapter().getItemCount());
        View water = ReportsMenu.row(list, R.id.report_sales_doc_detail_name_text, "Mineral water 1.5l");
        assertEquals(5.0, Double.parseDouble(((TextView) water.findViewById(R.id.report_sales_doc_detail_value_text)).getText().toString()), 0.001);
        // the footer: (quantity, in the app's Persian digits) lines
        assertEquals("(\u06f5) 2", total.getText().toString());
        // and their amount, as the server's calculation priced them and they were stored: 5 x 25000
        assertEquals("125,000", ((TextView) report.findViewById(2131363586)).getText().toString());
    }

    @Test
    public void perReceiptStatusBothStandInTheNoReceiptRow() throws Exception {
        Activity report = Robolectric.buildActivity(SalesInvoicesBalanceStatusReportActivity.class,
                ReportsMenu.open(menu, menu.getString(2131889025))).setup().get();
        TextView count = report.findViewById(R.id.instance_count);
        LoggedIn.waitFor(() -> count.getText().length() > 0);

        Map<String, String> rows = rows(report.findViewById(R.id.rvInvoiceList), R.id.tv_title, R.id.tv_sub_title);
        assertEquals("2", rows.get(menu.getString(2131889156)));
        assertEquals("\u06f2", count.getText().toString());
    }

    @Test
    public void perReceiptStatusAnInvoiceWithTwoReceiptsOfOneStatusAddsItsTotalOnce() throws Exception {
        // the first invoice paid by two receipts of status 1
        app.base.SqliteAccessor db = new transaction.TransactionManager().getSession();
        android.database.Cursor first = db.rawQuery2("select _id, NET_PRICE from TBL_DM_HOT_SALES_INVOICE order by _id limit 1", null);
        first.moveToFirst();
        long invoiceId = first.getLong(0);
        double netPrice = first.getDouble(1);
        first.close();
        Long paid = app.sales.ServiceLocator.getStockService().findAddress("RECEIPT_STATUS_TYPE", "1").getId();
        for (int i = 0; i < 2; i++) {
            android.content.ContentValues receipt = new android.content.ContentValues();
            receipt.put("FK_HSI_INVOICE", invoiceId);
            receipt.put("FK_LKP_STATUS", paid);
            android.content.ContentValues item = new android.content.ContentValues();
            item.put("FK_RECEIPT", db.insertRow("TBL_DM_RECEIPT", null, receipt));
            item.put("AMOUNT", 10000);
            db.insertRow("TBL_DM_RECEIPT_ITEM", null, item);
        }
        Activity report = Robolectric.buildActivity(SalesInvoicesBalanceStatusReportActivity.class,
                ReportsMenu.open(menu, menu.getString(2131889025))).setup().get();
        LoggedIn.waitFor(() -> ((TextView) report.findViewById(R.id.instance_count)).getText().length() > 0);

        // its row: one invoice, with that invoice's total once
        View row = ReportsMenu.row(report.findViewById(R.id.rvInvoiceList), R.id.tv_title, menu.getString(2131886222));
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_sub_title)).getText().toString());
        assertEquals(String.valueOf(netPrice), ((TextView) row.findViewById(R.id.tv_first_value)).getText().toString());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void perReceiptStatusPrintsFromItsPrintPreview() throws Exception {
        app.util.SessionManager.getInstance().getCurrentUser().setPrinterType(app.printer.PrinterType.PRINTER_TYPE_P1000.getId());
        Activity report = Robolectric.buildActivity(SalesInvoicesBalanceStatusReportActivity.class,
                ReportsMenu.open(menu, menu.getString(2131889025))).setup().get();
        LoggedIn.waitFor(() -> ((TextView) report.findViewById(R.id.instance_count)).getText().length() > 0);
        try (testing.NetworkPrinter printer = new testing.NetworkPrinter(menu)) {
            org.robolectric.Shadows.shadowOf(report).clickMenuItem(R.id.action_preview);
            android.content.Intent preview = org.robolectric.Shadows.shadowOf(report).getNextStartedActivity();
            assertEquals(PrintSalesInvoicesBalanceStatusReportActivity.class.getName(), preview.getComponent().getClassName());
            PrintSalesInvoicesBalanceStatusReportActivity print = Robolectric.buildActivity(PrintSalesInvoicesBalanceStatusReportActivity.class, preview).setup().get();
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            // the preview holds the report's rows
            assertEquals(((RecyclerView) report.findViewById(R.id.rvInvoiceList)).getAdapter().getItemCount(),
                    ((android.widget.ListView) print.findViewById(2131363966)).getAdapter().getCount());
            printer.printsPreview(print);
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void onAPhoneBothReportsDrawTheirRowsAboveTheirTotals() throws Exception {
        Activity perProduct = Robolectric.buildActivity(SalesInvoiceReportPerProductActivity.class,
                ReportsMenu.open(menu, menu.getString(2131889059))).setup().get();
        LoggedIn.waitFor(() -> ((TextView) perProduct.findViewById(R.id.total_amount_value)).getText().length() > 0);
        PhoneScreen.layOut(perProduct);
        RecyclerView products = perProduct.findViewById(R.id.rvPresaleDocumentsList);
        assertTrue(products.getHeight() > 0);
        // the water's row drawn between its column heads and the totals, with its summed quantity
        View water = products.getChildAt(0);
        PhoneScreen.assertShown(perProduct.findViewById(R.id.product_name), water, perProduct.findViewById(2131363586));
        assertEquals("Mineral water 1.5l", PhoneScreen.words(water.findViewById(R.id.report_sales_doc_detail_name_text)));
        assertEquals(5.0, Double.parseDouble(PhoneScreen.words(water.findViewById(R.id.report_sales_doc_detail_value_text))), 0.001);

        Activity perStatus = Robolectric.buildActivity(SalesInvoicesBalanceStatusReportActivity.class,
                ReportsMenu.open(menu, menu.getString(2131889025))).setup().get();
        LoggedIn.waitFor(() -> ((TextView) perStatus.findViewById(R.id.instance_count)).getText().length() > 0);
        PhoneScreen.layOut(perStatus);
        RecyclerView statuses = perStatus.findViewById(R.id.rvInvoiceList);
        assertTrue(statuses.getHeight() > 0);
        // its third row, the two unsettled invoices, drawn below the first two, between its column heads and the totals
        View unsettled = statuses.getChildAt(2);
        PhoneScreen.assertShown(perStatus.findViewById(R.id.receipt_status_type), unsettled, perStatus.findViewById(R.id.total_amount_value));
        assertEquals(menu.getString(2131889156), PhoneScreen.words(unsettled.findViewById(R.id.tv_title)));
        assertEquals("2", PhoneScreen.words(unsettled.findViewById(R.id.tv_sub_title)));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void perProductAfterARangeWithNoInvoiceAndBackShowsThatRangesTotalsAndCountsEachInvoice() throws Exception {
        Activity report = Robolectric.buildActivity(SalesInvoiceReportPerProductActivity.class,
                ReportsMenu.open(menu, menu.getString(2131889059))).setup().get();
        TextView count = report.findViewById(R.id.instance_count), total = report.findViewById(R.id.total_amount_value);
        TextView amount = report.findViewById(2131363586);
        LoggedIn.waitFor(() -> count.getText().length() > 0);
        // the date bar's earlier dates (a range with no invoice): no row, and totals of nothing
        PhoneScreen.layOut(report);
        PhoneScreen.tap(report.findViewById(R.id.nextButton));
        LoggedIn.waitFor(() -> "0".equals(count.getText().toString()));
        assertEquals(0, ((RecyclerView) report.findViewById(R.id.rvPresaleDocumentsList)).getAdapter().getItemCount());
        assertEquals("(\u06f0) 0", total.getText().toString());
        assertEquals("0", amount.getText().toString());
        // back to today: as first shown (5 bottles on 2 lines, 125,000), the two invoices counted once each
        PhoneScreen.layOut(report);
        PhoneScreen.tap(report.findViewById(R.id.previousButton));
        LoggedIn.waitFor(() -> !"0".equals(count.getText().toString()));
        assertEquals("2", count.getText().toString());
        assertEquals("(\u06f5) 2", total.getText().toString());
        assertEquals("125,000", amount.getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void perProductTheToolbarsFilterOpensDrawnAndAPickedProductShowsOnlyItsRows() throws Exception {
        androidx.fragment.app.FragmentActivity report = Robolectric.buildActivity(SalesInvoiceReportPerProductActivity.class,
                ReportsMenu.open(menu, menu.getString(2131889059))).setup().get();
        TextView count = report.findViewById(R.id.instance_count);
        RecyclerView list = report.findViewById(R.id.rvPresaleDocumentsList);
        LoggedIn.waitFor(() -> count.getText().length() > 0);
        assertEquals(1, list.getAdapter().getItemCount()); // the water's
        PhoneScreen.layOut(report);
        PhoneScreen.tap(report.findViewById(R.id.action_customer_filter));
        android.app.Dialog filter = ((androidx.fragment.app.DialogFragment) report.getSupportFragmentManager()
                .findFragmentByTag("ReportFilterDialog")).getDialog();
        PhoneScreen.layOut(filter);
        android.widget.AutoCompleteTextView product = filter.findViewById(R.id.filter_sales_second_group_spinner);
        PhoneScreen.assertShown(product, filter.findViewById(R.id.btnOK), filter.findViewById(R.id.btnCancel), filter.findViewById(R.id.btnReset));
        // the product field: a first tap takes the focus, the next shows its list 200 ms later; the juice picked there
        PhoneScreen.tap(product);
        PhoneScreen.tap(product);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        android.widget.ListView choices = ((android.widget.ListPopupWindow) org.robolectric.util.ReflectionHelpers.getField(product, "mPopup")).getListView();
        View juice = choices.getChildAt(1);
        assertEquals("(PR-302) Orange juice 1l", PhoneScreen.words(juice));
        PhoneScreen.tap(juice);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        PhoneScreen.layOut(filter);
        PhoneScreen.tap(filter.findViewById(R.id.btnOK));
        LoggedIn.waitFor(() -> "0".equals(count.getText().toString()));
        // no invoice holds juice: no row, totals of nothing, and the filter bar names the product
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("(\u06f0) 0", ((TextView) report.findViewById(R.id.total_amount_value)).getText().toString());
        assertEquals("0", ((TextView) report.findViewById(2131363586)).getText().toString());
        PhoneScreen.layOut(report);
        assertEquals("Orange juice 1l", PhoneScreen.words(report.findViewById(R.id.tvFilterDescription)));
    }

    /** The list's rows as it binds them: one text per row under another. */
    private static Map<String, String> rows(RecyclerView list, int key, int value) {
        Map<String, String> rows = new HashMap<>();
        for (View row : ReportsMenu.rows(list)) {
            rows.put(((TextView) row.findViewById(key)).getText().toString(),
                    ((TextView) row.findViewById(value)).getText().toString());
        }
        return rows;
    }
}
