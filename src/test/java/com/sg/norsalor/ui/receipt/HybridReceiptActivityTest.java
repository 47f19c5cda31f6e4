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

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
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
import app.sales.ServiceLocator;
import stubs.server.CompanyServer;
import testing.CashItem;
import testing.LoggedIn;
import testing.ProcessState;
import testing.VisitDocument;
import transaction.TransactionManager;

/**
 * One receipt over two invoices of different kinds: the customer's group receipt list (AutoReceiptActivity) lists the
 * visit's delivered cold definitive invoice (75,000) and the received latest invoice INV-7001 (400,000); the hybrid
 * receipt, opened as that list opens it for both (its Intent), spreads one cash item over them (the older settlement
 * date first, as the seed's priority settings say): one receipt per invoice stored, both held by the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HybridReceiptActivityTest {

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
    public void aCashItemOverAColdAndALatestInvoiceIsStoredAsTwoReceiptsAndHeld() throws Exception {
        VisitDocument.sendForPrice(server, VisitDocument.editor(ColdDefinitiveSalesInvoiceActivity.class,
                VisitDocument.openFromVisit(server, app)), "deliverColdDefinitiveInvoice");
        receive(new app.sync2.SettingSyncTask(app, input()));
        receive(new app.processors.LatestInvoicesProcessor(app, input().putExtra("CUSTOMER_SRV_PK", 101L)));
        Customer2 customer = ServiceLocator.getAttachmentService().getCustomerBySrvPk(101L, false);
        ActivityController<AutoReceiptActivity> list = Robolectric.buildActivity(AutoReceiptActivity.class,
                AutoReceiptActivity.Companion.newIntent(app, customer.getId(), null, null)).setup();
        RecyclerView rows = list.get().findViewById(R.id.recyclerView);
        LoggedIn.waitFor(() -> rows.getChildCount() == 2);
        ArrayList<ExtendedSalesDocument> invoices = new ArrayList<>(((AutoReceiptAdapter) rows.getAdapter()).getDocuments());
        long tourItemId;
        try (Cursor c = new TransactionManager().getSession().rawQuery2("select _id from TBL_DM_TOUR_ITEM where FK_CSMR = ?",
                new String[]{String.valueOf(customer.getId())})) {
            c.moveToFirst();
            tourItemId = c.getLong(0);
        }
        // as AutoReceiptFragment.startHybridReceipt opens it
        Intent open = new Intent(app, HybridReceiptActivity.class)
                .putExtra("SALES_INVOICE_DATA_LIST", invoices)
                .putExtra("CUSTOMER_DATA", customer)
                .putExtra("IS_FROM_TOUR", true)
                .putExtra("TOUR_ITEM_ID", tourItemId)
                .putExtra("IS_FROM_AUTO_GROUP_RECEIPT", true);
        HybridReceiptActivity screen = Robolectric.buildActivity(HybridReceiptActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("475,000", ((TextView) screen.findViewById(R.id.tvTotalInvoicesAmount)).getText().toString());

        CashItem.enter(screen, "450000");
        shadowOf(screen).clickMenuItem(R.id.send);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LoggedIn.waitFor(() -> server.received("submitReceipt").size() == 2);

        try (Cursor c = new TransactionManager().getSession().rawQuery2("select count(FK_CDI_INVOICE), count(FK_LATEST_INVOICE)"
                + " from TBL_DM_RECEIPT where FK_TIAC is not null", null)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
            assertEquals(1, c.getInt(1));
        }
        Set<Double> amounts = new HashSet<>();
        for (JsonElement receipt : server.received("submitReceipt"))
            amounts.add(receipt.getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject().get("amount").getAsDouble());
        assertEquals(Set.of(400000.0, 50000.0), amounts);
        list.pause().stop().destroy();
    }
}
