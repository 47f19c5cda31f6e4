package com.sg.norsalor.ui.receipt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testing.Receive.input;
import static testing.Receive.receive;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.sg.norsalor.R;
import com.sg.norsalor.ui.autoreceipt.AutoReceiptActivity;
import com.sg.norsalor.ui.autoreceipt.AutoReceiptAdapter;
import com.sg.norsalor.ui.salesdoceditor.cdi.ColdDefinitiveSalesInvoiceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.model2.Customer2;
import app.model2.ExtendedSalesDocument;
import app.receipt.ReceiptCalculator;
import app.sales.ServiceLocator;
import stubs.server.CompanyServer;
import testing.CashItem;
import testing.LoggedIn;
import testing.ProcessState;
import testing.VisitDocument;
import transaction.TransactionManager;

/**
 * A receipt against the visit's delivered cold definitive invoice: the customer's group receipt list
 * (AutoReceiptActivity) lists it; the invoice's receipt screen, opened as that list opens it (its Intent), shows the
 * invoice, takes a cash item and sends it: stored against the invoice under the visit, held by the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class InvoiceReceiptActivityTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private CompanyServer server;

    @Before
    public void startServer() throws Exception {
        ProcessState.reset();
        server = VisitDocument.serverWith("coldDefinitiveInvoices", VisitDocument.threeOfProduct301("\"id\": \"801\", \"number\": \"CDI-801\","));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aCashReceiptAgainstTheVisitsDeliveredInvoiceIsStoredSentAndHeld() throws Exception {
        VisitDocument.sendForPrice(server, VisitDocument.editor(ColdDefinitiveSalesInvoiceActivity.class,
                VisitDocument.openFromVisit(server, app)), "deliverColdDefinitiveInvoice");
        receive(new app.sync2.SettingSyncTask(app, input()));
        Customer2 customer = ServiceLocator.getAttachmentService().getCustomerBySrvPk(101L, false);
        ActivityController<AutoReceiptActivity> list = Robolectric.buildActivity(AutoReceiptActivity.class,
                AutoReceiptActivity.Companion.newIntent(app, customer.getId(), null, null)).setup();
        RecyclerView rows = list.get().findViewById(R.id.recyclerView);
        LoggedIn.waitFor(() -> rows.getChildCount() == 1);
        ExtendedSalesDocument invoice = ((AutoReceiptAdapter) rows.getAdapter()).getDocuments().get(0);
        long tourItemId;
        try (Cursor c = new TransactionManager().getSession().rawQuery2("select _id from TBL_DM_TOUR_ITEM where FK_CSMR = ?",
                new String[]{String.valueOf(customer.getId())})) {
            c.moveToFirst();
            tourItemId = c.getLong(0);
        }
        // as AutoReceiptFragment.startInvoiceReceipt opens it
        Intent open = new Intent(app, InvoiceReceiptActivity.class)
                .putExtra("SALES_INVOICE_DATA", invoice)
                .putExtra("CUSTOMER_DATA", customer)
                .putExtra("IS_FROM_TOUR", true)
                .putExtra("SETTLEMENT_DATE", ReceiptCalculator.getSettlementDate(invoice).getTime())
                .putExtra("SETTLEMENT_PERIOD", ReceiptCalculator.getSettlementPeriodDays(invoice))
                .putExtra("TOUR_ITEM_ID", tourItemId)
                .putExtra("IS_FROM_AUTO_GROUP_RECEIPT", true);
        InvoiceReceiptActivity screen = Robolectric.buildActivity(InvoiceReceiptActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("CDI-801", ((TextView) screen.findViewById(R.id.tvDocNumber)).getText().toString());
        assertEquals("75,000", ((TextView) screen.findViewById(R.id.tvTotalAmount)).getText().toString());

        CashItem.enter(screen, "75000");
        shadowOf(screen).clickMenuItem(R.id.send);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LoggedIn.waitFor(() -> !server.received("submitReceipt").isEmpty());

        try (Cursor c = new TransactionManager().getSession().rawQuery2(
                "select count(*) from TBL_DM_RECEIPT where FK_CDI_INVOICE = ? and FK_TIAC is not null",
                new String[]{String.valueOf(invoice.getId())})) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }
        JsonObject held = server.received("submitReceipt").get(0).getAsJsonObject();
        assertEquals(101L, held.get("customerId").getAsLong());
        assertEquals(75000.0, held.getAsJsonArray("items").get(0).getAsJsonObject().get("amount").getAsDouble(), 0.001);
        list.pause().stop().destroy();
    }
}
