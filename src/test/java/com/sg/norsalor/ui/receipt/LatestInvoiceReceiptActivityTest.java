package com.sg.norsalor.ui.receipt;

import static testing.Receive.input;
import static testing.Receive.receive;
import static testing.Receive.receiveCustomers;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sg.norsalor.R;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.model2.Customer2;
import app.model2.Order4;
import app.model2.Suggestion;
import app.receipt.ReceiptCalculator;
import app.sales.ServiceLocator;
import stubs.server.CompanyServer;
import testing.CashItem;
import testing.LoggedIn;
import testing.ProcessState;
import transaction.TransactionManager;

/**
 * A receipt against one of the customer's latest invoices, opened as the customer account's invoice list opens it
 * (LATEST_INVOICE_INFO_DATA, CUSTOMER_DATA, SETTLEMENT_DATE, POSITION), with a cash item from the receipt's cash
 * button, then sent from the menu: stored under the customer's item of the open tour and held by the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LatestInvoiceReceiptActivityTest {

    private CompanyServer server;

    @Before
    public void logInAndReceive() throws Exception {
        ProcessState.reset();
        server = CompanyServer.start();
        LoggedIn.mainMenu(server, "visitor1", "secret");
        android.content.Context app = RuntimeEnvironment.getApplication();
        receiveCustomers(app);
        receive(new app.tour2.TourProcessor(app, input()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aCashReceiptAgainstTheLatestInvoiceIsSavedSentAndHeld() throws Exception {
        Customer2 customer = ServiceLocator.getAttachmentService().getCustomerBySrvPk(101L, false);
        // the customer's latest invoice as the received list stores it (SalesInvoiceDao's row)
        ContentValues row = new ContentValues();
        row.put("SRV_PK", 7001L);
        row.put("FK_CUSTOMER", customer.getId());
        row.put("ORDER_NUMBER", "INV-7001");
        row.put("RECEIVABLE_AMOUNT", 400000.0);
        Order4 invoice = new Order4();
        invoice.setId(new TransactionManager().getSession().insertRow("TBL_DM_LATEST_INVOICES_INFO", null, row));
        invoice.setLinkedId(7001L); // SRV_PK, as the DAO reads it
        invoice.setNumber("INV-7001");
        invoice.setGross(new BigDecimal("400000"));
        invoice.setRule(ServiceLocator.getStockService().getOrder(1L));
        invoice.setDeliveryDate(new Date());
        invoice.setDueDate(new Date());
        invoice.setAgent(new Suggestion());

        Intent open = new Intent(RuntimeEnvironment.getApplication(), LatestInvoiceReceiptActivity.class)
                .putExtra("LATEST_INVOICE_INFO_DATA", invoice)
                .putExtra("CUSTOMER_DATA", customer)
                .putExtra("IS_FROM_TOUR", false)
                .putExtra("SETTLEMENT_DATE", Long.valueOf(ReceiptCalculator.getLatestInvoiceDate(invoice).getTime()))
                .putExtra("SETTLEMENT_PERIOD", ReceiptCalculator.getLatestInvoicePeriod(invoice))
                .putExtra("POSITION", 0);
        LatestInvoiceReceiptActivity screen = Robolectric.buildActivity(LatestInvoiceReceiptActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        CashItem.enter(screen, "250000");

        shadowOf(screen).clickMenuItem(R.id.send);
        // the user's setting ASK_4_NETWORK_TRANSMISSION: the program asks before it goes to the server; yes
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LoggedIn.waitFor(() -> !server.received("submitReceipt").isEmpty());

        // stored against the invoice under the tour item's receipt activity
        try (android.database.Cursor c = new TransactionManager().getSession().rawQuery2(
                "select count(*) from TBL_DM_RECEIPT where FK_LATEST_INVOICE = ? and FK_TIAC is not null",
                new String[]{String.valueOf(invoice.getId())})) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }
        JsonObject held = server.received("submitReceipt").get(0).getAsJsonObject();
        assertEquals(101L, held.get("customerId").getAsLong());
        assertEquals("7001", held.get("serverInvoiceId").getAsString());
        JsonArray items = held.getAsJsonArray("items");
        assertEquals(1, items.size());
        assertEquals(250000.0, items.get(0).getAsJsonObject().get("amount").getAsDouble(), 0.001);
    }
}
