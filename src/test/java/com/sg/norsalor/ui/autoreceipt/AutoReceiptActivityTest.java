package com.sg.norsalor.ui.autoreceipt;

import static testing.Receive.input;
import static testing.Receive.receive;
import static testing.Receive.receiveCustomers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.sg.norsalor.R;
import com.sg.norsalor.ui.customerlist.CustomerListActivity;
import com.sg.norsalor.ui.receipt.LatestInvoiceReceiptActivity;
import com.sg.norsalor.ui.settlement.ShowSettlementDialog;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.model2.Customer2;
import app.sales.ServiceLocator;
import stubs.server.CompanyServer;
import testing.CashItem;
import testing.LoggedIn;
import testing.ProcessState;
import transaction.TransactionManager;

/**
 * The customer's automatic (group) receipt, opened from the main menu's "Manual receipts" (the customer list, whose
 * pick opens the customer's receipt list): the customer's received latest invoice INV-7001 is listed; picked for the
 * group receipt (long press, the selection's "ok", the settlement shown and confirmed) it opens that invoice's
 * receipt, and the cash item entered there is stored and sent (print: sent, then its print preview opens): the
 * stand-in holds it.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoReceiptActivityTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private CompanyServer server;
    private com.sg.norsalor.ui.mainmenu.MainMenuActivity menu;

    @Before
    public void logInAndReceive() throws Exception {
        ProcessState.reset();
        server = CompanyServer.start();
        menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        receiveCustomers(app);
        receive(new app.tour2.TourProcessor(app, input()));
        receive(new app.sync2.PaymentAgreementProcessor(app, input()));
        receive(new app.processors.LatestInvoicesProcessor(app, input().putExtra("CUSTOMER_SRV_PK", 101L)));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theCustomersLatestInvoiceIsPaidFromTheManualReceipts() throws Exception {
        Customer2 customer = ServiceLocator.getAttachmentService().getCustomerBySrvPk(101L, false);
        // the received tour under the status the customer list's receipt gate wants ("0"; the tour screen's way there is not in yet)
        new TransactionManager().getSession().execSQL("update TBL_DM_TOUR set FK_LKP_STATUS ="
                + " (select _id from TBL_GN_LOOKUP where TYPE = 'TOUR_STATUS_TYPE' and CODE = '0')");
        menu.onOptionsItemSelected(shadowOf(menu).getOptionsMenu().findItem(R.id.menu_manual_receipts));
        CustomerListActivity customers = Robolectric.buildActivity(CustomerListActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        RecyclerView picks = customers.findViewById(R.id.rv_customer);
        LoggedIn.waitFor(() -> picks.getChildCount() == 2);
        picks.getChildAt(0).findViewById(R.id.container).performClick(); // Corner Market, customer 101
        shadowOf(Looper.getMainLooper()).idle();
        Intent toReceipts = shadowOf(customers).getNextStartedActivity();
        assertEquals(customer.getId().longValue(), toReceipts.getLongExtra("CUSTOMER_ID", 0));
        ActivityController<AutoReceiptActivity> controller = Robolectric.buildActivity(AutoReceiptActivity.class, toReceipts).setup();
        AutoReceiptActivity screen = controller.get();
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        LoggedIn.waitFor(() -> rows.getChildCount() == 1);
        // the invoice's amount with its currency's symbol
        assertEquals("400,000 IRR", ((android.widget.TextView) rows.getChildAt(0).findViewById(R.id.outstanding_value)).getText().toString());
        // a long press selects the invoice for the group receipt; the selection's "ok" shows its settlement
        rows.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        actionModeMenu(screen.getWindow().getDecorView()).getMenu().performIdentifierAction(R.id.ok, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ShowSettlementDialog settlement = (ShowSettlementDialog) screen.getFragmentManager().findFragmentByTag("settlement");
        settlement.getView().findViewById(R.id.settlementOkBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(LatestInvoiceReceiptActivity.class.getName(), opened.getComponent().getClassName());
        LatestInvoiceReceiptActivity receipt = Robolectric.buildActivity(LatestInvoiceReceiptActivity.class, opened)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CashItem.enter(receipt, "250000");
        shadowOf(receipt).clickMenuItem(R.id.print); // sent, then printed
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LoggedIn.waitFor(() -> !server.received("submitReceipt").isEmpty());

        try (Cursor c = new TransactionManager().getSession().rawQuery2("select count(*) from TBL_DM_RECEIPT r"
                + " join TBL_DM_LATEST_INVOICES_INFO i on r.FK_LATEST_INVOICE = i._id where i.SRV_PK = 7001", null)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }
        JsonObject held = server.received("submitReceipt").get(0).getAsJsonObject();
        assertEquals(101L, held.get("customerId").getAsLong());
        // the server's keys of the latest invoice (type 5) and of the tour
        assertEquals("7001", held.get("serverInvoiceId").getAsString());
        assertEquals(5, held.get("type").getAsInt());
        assertEquals(501L, held.get("tourId").getAsLong());
        assertEquals(250000.0, held.getAsJsonArray("items").get(0).getAsJsonObject().get("amount").getAsDouble(), 0.001);
        // the sent receipt's print preview, for its customer
        Intent print = shadowOf(receipt).getNextStartedActivity();
        while (print != null && print.getComponent() == null) print = shadowOf(receipt).getNextStartedActivity(); // not a screen
        assertEquals(com.sg.norsalor.ui.print.layout.ReceiptPrintActivity.class.getName(), print.getComponent().getClassName());
        android.app.Activity preview = Robolectric.buildActivity(com.sg.norsalor.ui.print.layout.ReceiptPrintActivity.class, print).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String description = ((android.widget.TextView) preview.findViewById(R.id.report_description)).getText().toString();
        assertTrue(description, description.contains(" Corner Market "));
        // closed: its list stops listening for the program's broadcasts
        controller.pause().stop().destroy();
        // listed again with its sent part-payment receipt (receipt status 2, sending status 3, no visit booking): still
        // selectable for a further receipt
        ActivityController<AutoReceiptActivity> again = Robolectric.buildActivity(AutoReceiptActivity.class,
                AutoReceiptActivity.Companion.newIntent(app, customer.getId(), null, null)).setup();
        RecyclerView listed = again.get().findViewById(R.id.recyclerView);
        LoggedIn.waitFor(() -> listed.getChildCount() == 1);
        assertTrue(listed.getChildAt(0).findViewById(R.id.check_box).isEnabled());
        again.pause().stop().destroy();
    }

    /** The menu of the selection's action mode (its bar's menu view). */
    public static ActionMenuView actionModeMenu(View view) {
        if (view instanceof ActionMenuView && view.getParent() instanceof ActionBarContextView) return (ActionMenuView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ActionMenuView found = actionModeMenu(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }
}
