package com.sg.norsalor.ui.salesdoceditor.hsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sg.norsalor.R;
import com.sg.norsalor.common.MyApp;
import com.sg.norsalor.ui.customerlist.CustomerListActivity;
import com.sg.norsalor.ui.invoice.MultipleInvoiceItemSelectionActivity;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;
import com.sg.norsalor.ui.salesdoceditor.order.MultipleOrderItemSelectionActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.model2.DrataNoItem;
import app.ui.helpers.UiHelper;
import stubs.server.CompanyServer;
import testing.ItemDialog;
import testing.LoggedIn;
import testing.ProcessState;

/** A hot sale (van sale) invoice made for a customer picked in the customer list, stored and sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class HotSalesInvoiceActivityTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private CompanyServer server;

    @Before
    public void startServer() throws Exception {
        ProcessState.reset();
        server = CompanyServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Intent open;

    /** Logs in, prepares a hot sale and opens the invoice editor from the customer list's first customer. */
    private HotSalesInvoiceActivity openInvoice() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        // what the editor needs and the user's tour (seed tour 501) in the status the customer list's gate lets documents through ("0")
        testing.HotSale.prepare(app);

        // The customer list for a hot sale; its pick opens the invoice editor.
        UiHelper.openCustomerList(menu, 3);
        CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_customer);
        LoggedIn.waitFor(() -> rows.getChildCount() == 2);
        rows.getChildAt(0).findViewById(R.id.container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        open = shadowOf(list).getNextStartedActivity();
        assertEquals(HotSalesInvoiceActivity.class.getName(), open.getComponent().getClassName());
        HotSalesInvoiceActivity invoice = Robolectric.buildActivity(HotSalesInvoiceActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return invoice;
    }

    @Test
    public void aHotSaleInvoiceWithOneLineIsStoredAndTheServerHoldsItPriced() throws Exception {
        HotSalesInvoiceActivity invoice = openInvoice();
        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getWritableDatabase();

        // The item dialog: a product from the van's stock, a quantity, saved into the invoice.
        DialogFragment item = ItemDialog.lineOfWater(invoice, "drata_no_item", "3");
        item.getView().findViewById(R.id.save_and_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ((android.widget.Spinner) invoice.findViewById(R.id.sales_document_header_sales_type)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(invoice).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
        // the server's calculation of the saved invoice, which the user confirms (ASK_4_NETWORK_TRANSMISSION)
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        // stored with its line
        Long id = invoice.getDocument().getId();
        assertNotNull(id);
        try (Cursor stored = db.query("select h.FK_CSMR, i.QUANTITY from TBL_DM_HOT_SALES_INVOICE h"
                + " join TBL_DM_HOT_SALES_INVOICE_ITEM i on i.FK_HSI_INVOICE = h._id where h._id = ?", new Object[] {id})) {
            assertEquals(1, stored.getCount());
            stored.moveToFirst();
            assertEquals(((app.model2.Customer2) open.getSerializableExtra("CUSTOMER_DATA")).getId().longValue(), stored.getLong(0));
            assertEquals(3.0, stored.getDouble(1), 0.001);
        }
        // sent: the server holds it for customer 101, priced from its line (3 x 25000)
        LoggedIn.waitFor(() -> !server.received("placeHotSalesInvoice").isEmpty());
        JsonObject held = server.received("placeHotSalesInvoice").get(0).getAsJsonObject();
        assertEquals(101L, held.get("customerId").getAsLong());
        JsonArray lines = held.getAsJsonArray("items");
        assertEquals(1, lines.size());
        assertEquals(301L, lines.get(0).getAsJsonObject().get("productId").getAsLong());
        assertEquals(75000.0, held.get("price").getAsDouble(), 0.001);
        // calculated by the server too, and stored priced in its place: 3 x 25000 net, still with the key of the invoice the server holds
        String priced = "select i.NET_PRICE, h.FK_CSMR, (select count(*) from TBL_DM_HOT_SALES_INVOICE), h.SRV_PK from TBL_DM_HOT_SALES_INVOICE h join TBL_DM_HOT_SALES_INVOICE_ITEM i"
                + " on i.FK_HSI_INVOICE = h._id where h.IS_CALCULATED = 1 and h.SRV_PK is not null";
        LoggedIn.waitFor(() -> { try (Cursor c = db.query(priced)) { return c.getCount() > 0; } });
        try (Cursor stored = db.query(priced)) {
            assertEquals(1, stored.getCount());
            stored.moveToFirst();
            assertEquals(75000.0, stored.getDouble(0), 0.001);
            assertEquals(((app.model2.Customer2) open.getSerializableExtra("CUSTOMER_DATA")).getId().longValue(), stored.getLong(1));
            assertEquals(1, stored.getInt(2));
            assertEquals(held.get("id").getAsLong(), stored.getLong(3));
        }
    }

    /** The items page's "add items": the multi-selection screen; the water picked with a quantity of 2 is the invoice's line. */
    @Test
    public void aProductPickedInTheSelectionScreenBecomesTheInvoicesLine() throws Exception {
        HotSalesInvoiceActivity invoice = openInvoice();
        invoice.findViewById(R.id.selectionActivityButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult selection = shadowOf(invoice).getNextStartedActivityForResult();
        assertEquals(MultipleInvoiceItemSelectionActivity.class.getName(), selection.intent.getComponent().getClassName());
        MultipleInvoiceItemSelectionActivity pick = Robolectric.buildActivity(MultipleInvoiceItemSelectionActivity.class,
                selection.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        MultipleOrderItemSelectionActivityTest.pickTwoOfTheWater(pick);

        // back in the invoice: one line of 2 of the water
        shadowOf(invoice).receiveResult(selection.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, invoice.getDocument().getDrataNoItems().size());
        DrataNoItem line = invoice.getDocument().getDrataNoItems().get(0);
        assertEquals(2.0, line.getQuantity(), 0.001);
        assertEquals(301L, line.getProduct().getSrvPk().longValue());
    }
}
