package com.sg.norsalor.ui.receipt;

import static testing.Receive.input;
import static testing.Receive.receive;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.sg.norsalor.R;
import com.sg.norsalor.ui.customerlist.CustomerListActivity;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.model2.Customer2;
import app.sales.ServiceLocator;
import app.ui.helpers.UiHelper;
import stubs.server.CompanyServer;
import testing.HotSale;
import testing.CashItem;
import testing.LoggedIn;
import testing.ProcessState;
import transaction.TransactionManager;

/**
 * The customer list's unplanned receipt (its item action showInfoDialog, under a started tour): a cash item is
 * entered and the receipt is sent: stored for the customer with its item (the customer joins the tour as an
 * unplanned call) and held by the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UnplannedReceiptActivityTest {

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

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void anUnplannedCashReceiptFromTheCustomerListIsStoredAndHeldByTheServer() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        HotSale.prepare(app);
        receive(new app.sync2.PaymentAgreementProcessor(app, input()));
        receive(new app.sync2.PaymentServicesProvidersProcessor(app, input()));
        UiHelper.openCustomerList(menu, 1);
        CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        Customer2 customer = ServiceLocator.getAttachmentService().getCustomerBySrvPk(101L, false);
        list.showInfoDialog(customer, null);
        shadowOf(Looper.getMainLooper()).idle();

        Intent toReceipt = shadowOf(list).getNextStartedActivity();
        assertEquals(UnplannedReceiptActivity.class.getName(), toReceipt.getComponent().getClassName());
        UnplannedReceiptActivity screen = Robolectric.buildActivity(UnplannedReceiptActivity.class, toReceipt).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CashItem.enter(screen, "120000");
        // at a phone's size the item's row keeps to its values, a small part of the window
        testing.PhoneScreen.layOut(screen);
        android.view.View row = ((androidx.recyclerview.widget.RecyclerView) screen.findViewById(R.id.rv)).getChildAt(0);
        org.junit.Assert.assertTrue(String.valueOf(row.getHeight()), row.getHeight() > 0 && row.getHeight() < row.getRootView().getHeight() / 4);

        shadowOf(screen).clickMenuItem(R.id.send);
        LoggedIn.waitFor(() -> !server.received("submitReceipt").isEmpty());
        JsonObject held = server.received("submitReceipt").get(0).getAsJsonObject();
        assertEquals(101L, held.get("customerId").getAsLong());
        assertEquals(120000.0, held.getAsJsonArray("items").get(0).getAsJsonObject().get("amount").getAsDouble(), 0.001);

        try (Cursor c = new TransactionManager().getSession().rawQuery2(
                "select item.AMOUNT from TBL_DM_RECEIPT r join TBL_DM_RECEIPT_ITEM item on (item.FK_RECEIPT = r._id) where r.FK_CSMR = ?",
                new String[]{String.valueOf(customer.getId())})) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(120000.0, c.getDouble(0), 0.001);
        }
    }

    /**
     * A customer with a visit on the current tour: the receipt asks whether it goes under that visit; yes stores it
     * under the visit's receipt activity (saveReceiptUnderActivity) and sends it with the tour's server key.
     */
    @Test
    public void anUnplannedReceiptOfAVisitedCustomerGoesUnderHisVisitOnceConfirmed() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        testing.Receive.receiveCustomers(app);
        receive(new app.tour2.TourProcessor(app, input()));
        // the received tour under the status the customer list's gate wants (the tour screen's way there is not in yet)
        new TransactionManager().getSession().execSQL("update TBL_DM_TOUR set FK_LKP_STATUS ="
                + " (select _id from TBL_GN_LOOKUP where TYPE = 'TOUR_STATUS_TYPE' and CODE = '0')");
        UiHelper.openCustomerList(menu, 1);
        CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        Customer2 customer = ServiceLocator.getAttachmentService().getCustomerBySrvPk(101L, false);
        list.showInfoDialog(customer, null);
        shadowOf(Looper.getMainLooper()).idle();
        UnplannedReceiptActivity screen = Robolectric.buildActivity(UnplannedReceiptActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CashItem.enter(screen, "120000");

        shadowOf(screen).clickMenuItem(R.id.send);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog underTheVisit = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.unplanned_customer_used_message), shadowOf(underTheVisit).getMessage().toString());
        underTheVisit.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the user's setting ASK_4_NETWORK_TRANSMISSION: yes
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        LoggedIn.waitFor(() -> !server.received("submitReceipt").isEmpty());
        assertEquals(501L, server.received("submitReceipt").get(0).getAsJsonObject().get("tourId").getAsLong());

        try (Cursor c = new TransactionManager().getSession().rawQuery2("select count(*) from TBL_DM_RECEIPT r"
                + " join TBL_DM_TOUR_ITEM_ACTIVITY a on (r.FK_TIAC = a._id) join TBL_DM_TOUR_ITEM i on (a.FK_TRTM = i._id)"
                + " where r.FK_CSMR = ? and i.FK_CSMR = ?", new String[]{String.valueOf(customer.getId()), String.valueOf(customer.getId())})) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }
    }

    /**
     * collector1's Manual receipts, Corner Market, his latest invoice's receipt (LatestInvoiceReceiptActivity, as the group
     * receipt opens it): Save with no line stores no receipt.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void aSaveWithNoLineStoresNoReceipt() throws Exception {
        MainMenuActivity menu = testing.ContainerDocument.withLatestInvoices(server, "collector1");
        testing.TourScreen.startedFromMenu(menu);
        LatestInvoiceReceiptActivity screen = presence.PresenceDurationsTest.latestInvoiceReceipt(
                shadowOf(presence.PresenceDurationsTest.receiptsOf(menu, "Corner Market")).getNextStartedActivity());

        shadowOf(screen).clickMenuItem(R.id.save);
        shadowOf(Looper.getMainLooper()).idle();
        try (Cursor c = new TransactionManager().getSession().rawQuery2("select count(*) from TBL_DM_RECEIPT", null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        }
    }
}
