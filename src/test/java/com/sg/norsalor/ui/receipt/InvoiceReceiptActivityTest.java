package com.sg.norsalor.ui.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Receive.input;
import static testing.Receive.receive;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonElement;
import com.sg.norsalor.R;
import com.sg.norsalor.ui.autoreceipt.AutoReceiptActivity;
import com.sg.norsalor.ui.autoreceipt.AutoReceiptActivityTest;
import com.sg.norsalor.ui.autoreceipt.AutoReceiptAdapter;
import com.sg.norsalor.ui.salesdoceditor.cdi.ColdDefinitiveSalesInvoiceActivity;
import com.sg.norsalor.ui.settlement.ShowSettlementDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.action.ActionItem;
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
 * Receipts against the visit's delivered cold definitive invoice (75,000, payment agreement 2): the customer's group
 * receipt list (AutoReceiptActivity) lists it; its row's "register receipt" opens the invoice's receipt screen, and the
 * group settle over it and the latest invoice INV-7001 (400,000) opens the hybrid receipt; each takes a cash item and
 * sends it: stored against the invoices under the visit, held by the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class InvoiceReceiptActivityTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private CompanyServer server;
    private Customer2 customer;
    private ActivityController<AutoReceiptActivity> list;
    private RecyclerView rows;

    @Before
    public void startServer() throws Exception {
        ProcessState.reset();
        // A spinner reports its selection after the next layout, as on a device (Robolectric's own calls the listener
        // at once: the definitive invoice's header then resets its plant before its input panel exists).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        server = VisitDocument.serverWith("coldDefinitiveInvoices", VisitDocument.threeOfProduct301("\"id\": \"801\", \"number\": \"CDI-801\", \"paymentAgreementId\": 2,"));
    }

    @After
    public void stopServer() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
        if (list != null) list.pause().stop().destroy();
        server.stop();
    }

    /** The visit's invoice delivered from its editor; the customer's group receipt list's documents once it shows rows. */
    private List<ExtendedSalesDocument> listed(int rows, boolean withLatestInvoice) throws Exception {
        VisitDocument.sendForPrice(server, VisitDocument.editor(ColdDefinitiveSalesInvoiceActivity.class,
                VisitDocument.openFromVisit(server, app)), "deliverColdDefinitiveInvoice");
        receive(new app.sync2.SettingSyncTask(app, input()));
        if (withLatestInvoice)
            receive(new app.processors.LatestInvoicesProcessor(app, input().putExtra("CUSTOMER_SRV_PK", 101L)));
        customer = ServiceLocator.getAttachmentService().getCustomerBySrvPk(101L, false);
        list = Robolectric.buildActivity(AutoReceiptActivity.class, AutoReceiptActivity.Companion.newIntent(app, customer.getId(), null, null)).setup();
        this.rows = list.get().findViewById(R.id.recyclerView);
        LoggedIn.waitFor(() -> this.rows.getAdapter().getItemCount() == rows);
        return new ArrayList<>(((AutoReceiptAdapter) this.rows.getAdapter()).getDocuments());
    }

    /** The receipt screen the group receipt list started, built from its Intent. */
    private <T extends Activity> T opened(Class<T> screen) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        T shown = Robolectric.buildActivity(screen, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    /** Enters the cash item, sends (yes to the question) and waits for the stand-in to hold count receipts. */
    private void payInCashAndSend(Activity screen, String amount, int count) throws Exception {
        CashItem.enter(screen, amount);
        shadowOf(screen).clickMenuItem(R.id.send);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LoggedIn.waitFor(() -> server.received("submitReceipt").size() == count);
    }

    private static int count(String sql, String... args) {
        try (Cursor c = new TransactionManager().getSession().rawQuery2(sql, args)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void aCashReceiptAgainstTheVisitsDeliveredInvoiceIsStoredSentAndHeld() throws Exception {
        ExtendedSalesDocument invoice = listed(1, false).get(0);
        // the row's swipe action "register receipt"
        ((AutoReceiptAdapter) rows.getAdapter()).setItemType(0, ActionItem.ActionType.REGISTER_RECEIPT);
        InvoiceReceiptActivity screen = opened(InvoiceReceiptActivity.class);
        assertEquals("CDI-801", ((TextView) screen.findViewById(R.id.tvDocNumber)).getText().toString());
        assertEquals("75,000", ((TextView) screen.findViewById(R.id.tvTotalAmount)).getText().toString());

        payInCashAndSend(screen, "75000", 1);
        assertEquals(1, count("select count(*) from TBL_DM_RECEIPT where FK_CDI_INVOICE = ? and FK_TIAC is not null",
                String.valueOf(invoice.getId())));
        com.google.gson.JsonObject held = server.received("submitReceipt").get(0).getAsJsonObject();
        assertEquals(101L, held.get("customerId").getAsLong());
        // the server's keys of the cold definitive invoice (type 3) and of the tour
        assertEquals("801", held.get("serverInvoiceId").getAsString());
        assertEquals(3, held.get("type").getAsInt());
        assertEquals(501L, held.get("tourId").getAsLong());
        assertEquals(75000.0, server.received("submitReceipt").get(0).getAsJsonObject().getAsJsonArray("items").get(0)
                .getAsJsonObject().get("amount").getAsDouble(), 0.001);
    }

    /** The hybrid receipt over both spreads one cash item (the older settlement date first, as the seed's priority settings say). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void aCashItemOverAColdAndALatestInvoiceIsStoredAsTwoReceiptsAndHeld() throws Exception {
        listed(2, true);
        // both selected (a long press, then the other's check box), the selection's "ok", the settlement confirmed
        rows.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AutoReceiptAdapter) rows.getAdapter()).setItemSelected(1, true); // its check box (the row is below the screen)
        AutoReceiptActivityTest.actionModeMenu(list.get().getWindow().getDecorView()).getMenu().performIdentifierAction(R.id.ok, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ShowSettlementDialog shown = (ShowSettlementDialog) list.get().getFragmentManager().findFragmentByTag("settlement");
        View settlement = shown.getView();
        // the settlement's figure: what is open on both
        assertEquals("475000.0", ((TextView) settlement.findViewById(R.id.totalTextView)).getText().toString());
        // each of its values under its label
        assertTrue(testing.MenuReceive.texts(settlement).startsWith("Total amount\n475000.0\nDays left until due (negative when overdue)\n"));
        // drawn at a phone's size: its Close (a word) and Confirm show
        testing.ItemDialog.fits(shown.getDialog(), settlement, "Close", R.id.settlementBottomClosesImg, R.id.settlementOkBtn);
        settlement.findViewById(R.id.settlementOkBtn).performClick();
        HybridReceiptActivity screen = opened(HybridReceiptActivity.class);
        assertEquals("475,000", ((TextView) screen.findViewById(R.id.tvTotalInvoicesAmount)).getText().toString());

        payInCashAndSend(screen, "450000", 2);
        assertEquals(1, count("select count(*) from TBL_DM_RECEIPT where FK_CDI_INVOICE is not null and FK_TIAC is not null"));
        assertEquals(1, count("select count(*) from TBL_DM_RECEIPT where FK_LATEST_INVOICE is not null and FK_TIAC is not null"));
        Set<Double> amounts = new HashSet<>();
        for (JsonElement receipt : server.received("submitReceipt"))
            amounts.add(receipt.getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject().get("amount").getAsDouble());
        assertEquals(Set.of(400000.0, 50000.0), amounts);
        Set<String> invoices = new HashSet<>();
        for (JsonElement receipt : server.received("submitReceipt"))
            invoices.add(receipt.getAsJsonObject().get("serverInvoiceId").getAsString());
        assertEquals(Set.of("801", "7001"), invoices);
    }
}
