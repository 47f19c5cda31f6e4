package com.sg.norsalor.ui.print.layout;

import static testing.Receive.input;
import static testing.Receive.receive;
import static testing.Receive.receiveCustomers;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sg.norsalor.R;

import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.invoice2.HotSalesInvoiceDao;
import app.model2.ListContainer;
import app.model2.*;
import app.printer.PrinterType;
import app.util.DateTimeUtils;
import app.util.SessionManager;
import dratano.items.HotSalesInvoiceConfig;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.NetworkPrinter;
import testing.ProcessState;
import transaction.TransactionManager;

/** A hot sale invoice's print preview prints to the user's printer, a network printer at the printer_address setting. */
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

    private static Long first(app.base.SqliteAccessor db, String table) {
        try (android.database.Cursor c = db.rawQuery2("SELECT _id FROM " + table + " LIMIT 1", null)) {
            if (!c.moveToFirst()) throw new AssertionError("no row in " + table);
            return c.getLong(0);
        }
    }

    @Test
    public void thePreviewPrintsTheInvoiceOnTheNetworkPrinter() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        // the user's printer (the settings screen's choice): a P1000 on the network
        SessionManager.getInstance().getCurrentUser().setPrinterType(PrinterType.PRINTER_TYPE_P1000.getId());
        // a hot sale invoice with one line, stored by its DAO over received customer, currency, sales type and product
        ListContainer invoice = new ListContainer();
        receiveCustomers(menu);
        receive(new app.sync2.SalesTypeProcessor(menu, input()));
        receive(new app.sync2.PlantProcessor(menu, input()));
        receive(new app.sync2.MeasurementUnitProcessor(menu, input()));
        receive(new app.sync3.ProductsProcessor(menu, input()));
        app.base.SqliteAccessor db = new TransactionManager().getSession();
        Customer2 customer = new Customer2(); customer.setId(first(db, "TBL_DM_CUSTOMER")); invoice.setCustomer(customer);
        UserLocationPeriod registrant = new UserLocationPeriod(); registrant.setRecordId(first(db, "TBL_DM_USER_SALE_OFFICE_INF")); invoice.setRegistrant(registrant);
        NamedEntry status = new NamedEntry(); status.setId(first(db, "TBL_GN_LOOKUP")); invoice.setStatus(status);
        NamedEntry payer = new NamedEntry(); payer.setId(first(db, "TBL_GN_LOOKUP")); invoice.setPayerType(payer);
        Order2 currency = new Order2(); currency.setId(first(db, "TBL_DM_CURRENCY")); invoice.setCurrency(currency);
        SalesArea2 salesType = new SalesArea2(); salesType.setId(first(db, "TBL_DM_SALES_TYPE")); invoice.setSalesType(salesType);
        ExpandableNode line = new ExpandableNode();
        ProductUnit unit = new ProductUnit(); unit.setId(first(db, "TBL_DM_PRDT_MEUN_INF")); line.setProductUnit(unit);
        line.setQuantity(3.0);
        invoice.setItemList(new java.util.ArrayList<>(java.util.Arrays.asList(line)));
        Long id = new HotSalesInvoiceDao(new TransactionManager().getSession()).insert(invoice);

        try (NetworkPrinter printer = new NetworkPrinter(menu)) {
            // the invoice's screen opens its print preview
            new HotSalesInvoiceConfig().openItemSelection(menu, id, false);
            Intent preview = shadowOf(menu).getNextStartedActivity();
            PrintHotSalesInvoiceActivity print = Robolectric.buildActivity(PrintHotSalesInvoiceActivity.class, preview).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // the preview shows the invoice: its date (made today) in the header, its one line in the items
            assertEquals(DateTimeUtils.formatDate(new Date(DateTimeUtils.getCurrentTimeMillis())),
                    ((TextView) print.findViewById(R.id.printDateTextView)).getText().toString());
            assertEquals(1, ((ListView) print.findViewById(R.id.detailsListView)).getAdapter().getCount());

            print.findViewById(R.id.print).performClick();
            byte[] bytes = printer.received();

            // the printer got the drawn preview (the invoice's header and its text) as one raster image
            ViewGroup scroll = print.findViewById(R.id.printable_sales_invoice_scrollview);
            assertArrayEquals(NetworkPrinter.drawn(scroll.getChildAt(0)), Arrays.copyOfRange(bytes, 2, bytes.length - 3));
            int dark = 0;
            for (int i = 10; i < bytes.length - 3; i++) dark += Integer.bitCount(bytes[i] & 0xff);
            assertTrue("the picture has the printed text", dark > 100);
            print.getPrinter().print();
        }
    }
}
