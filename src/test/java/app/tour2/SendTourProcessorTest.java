package app.tour2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.test.core.app.ApplicationProvider;

import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.R;
import com.sg.norsalor.common.MyApp;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;
import com.sg.norsalor.ui.receipt.LatestInvoiceReceiptActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.model2.Booking;
import app.sales.ServiceLocator;
import app.service.DocumentService2;
import presence.PresenceDurationsTest;
import stubs.server.CompanyServer;
import testing.CashItem;
import testing.ContainerDocument;
import testing.LoggedIn;
import testing.TourScreen;
import testing.ProcessState;

/** The received tour finished as the tour screen's send button sends it (TourFragment.sendTour: SEND_TOUR). */
@RunWith(RobolectricTestRunner.class)
public class SendTourProcessorTest {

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
    public void theSentTourIsFinishedOnTheServerAndCompletedHere() throws Exception {
        MainMenuActivity menu = TourScreen.receiveFromMenu(server, "visitor1"); // with the basic data's reasons
        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase();
        long tourId;
        try (Cursor tour = db.query("select _id from TBL_DM_TOUR where SRV_PK = 501")) {
            tour.moveToFirst();
            tourId = tour.getLong(0);
        }

        // a visit's activity not executed, as the not-executed screen keeps it (one of the received reasons)
        DocumentService2 tours = ServiceLocator.getDocumentService();
        Booking reason = new Booking();
        reason.setOwner(tours.listServiceOrders(tourId, false, false).get(0).getActivities().get(0));
        reason.setApprover(tours.listProductRefsByAddress(reason.getOwner().getStatus()).get(0));
        reason.setRemark("closed");
        tours.saveBooking(reason);

        Intent send = new Intent().putExtra("IS_FROM_TOUR_PROCESSOR", true).putExtra("TOUR_ID", tourId);
        RestServiceController.getInstance().sendRequest(menu, "SEND_TOUR", send, null);
        shadowOf(Looper.getMainLooper()).idle();
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) // the user's ASK_4_NETWORK_TRANSMISSION: yes
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoggedIn.waitFor(() -> !server.received("finishTour").isEmpty());
        JsonObject sent = server.received("finishTour").get(0).getAsJsonObject();
        assertEquals(501L, sent.get("id").getAsLong());
        assertEquals(1, sent.getAsJsonArray("unexecutedReasons").size());
        JsonObject sentReason = sent.getAsJsonArray("unexecutedReasons").get(0).getAsJsonObject();
        assertEquals(101L, sentReason.get("customerId").getAsLong());
        assertEquals(501L, sentReason.get("tourId").getAsLong()); // the server's tour and visit
        assertEquals(601L, sentReason.get("tourItemId").getAsLong());
        assertEquals("closed", sentReason.get("description").getAsString());

        LoggedIn.waitFor(() -> "4".equals(status(db, tourId)));
        assertEquals("4", status(db, tourId)); // TOUR_STATUS_TYPE completed
        try (Cursor tour = db.query("select TERMINATE_DATE from TBL_DM_TOUR where _id = " + tourId)) {
            tour.moveToFirst();
            assertEquals(false, tour.isNull(0));
        }
        // the sent reason is marked sent (SENDING_UNEXECUTED_REASON_TYPE "2")
        try (Cursor record = db.query("select s.CODE from TBL_DM_TRTM_ACT_UNEXEC_REASON_INF inf"
                + " join TBL_GN_LOOKUP s on s._id = inf.FK_LKP_SENDING_STATUS where inf._id = " + reason.getId())) {
            record.moveToFirst();
            assertEquals("2", record.getString(0));
        }
    }

    private static String status(SupportSQLiteDatabase db, long tourId) {
        try (Cursor tour = db.query("select s.CODE from TBL_DM_TOUR t join TBL_GN_LOOKUP s on s._id = t.FK_LKP_STATUS"
                + " where s.TYPE = 'TOUR_STATUS_TYPE' and t._id = " + tourId)) {
            return tour.moveToFirst() ? tour.getString(0) : null;
        }
    }

    /**
     * collector1's Manual receipts, Corner Market: INV-7001's receipt (the group receipt's selection, its settlement) with a
     * cash item, saved on the started tour; the tour's Send carries it (the stand-in's finishTour "receipts", as
     * Tour.fromData reads it) and at the answer it is stored as sent (SENDING_RECEIPT_TYPE "2").
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aReceiptSavedOnTheTourIsCarriedByTheToursSendThenStoredAsSent() throws Exception {
        MainMenuActivity menu = ContainerDocument.withLatestInvoices(server, "collector1"); // with Corner Market's latest invoices
        TourScreen.startedFromMenu(menu);
        LatestInvoiceReceiptActivity receipt = PresenceDurationsTest.latestInvoiceReceipt(
                shadowOf(PresenceDurationsTest.receiptsOf(menu, "Corner Market")).getNextStartedActivity());
        CashItem.enter(receipt, "130000");
        shadowOf(receipt).clickMenuItem(R.id.save);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", sendingStatus()); // saved, not sent

        JsonArray sent = TourScreen.send(TourScreen.openFromMenu(menu), server).getAsJsonArray("receipts");
        assertEquals(1, sent.size());
        JsonObject carried = sent.get(0).getAsJsonObject(); // by the server's keys: the tour, the customer, the invoice
        assertEquals(501L, carried.get("tourId").getAsLong());
        assertEquals(101L, carried.get("customerId").getAsLong());
        assertEquals("7001", carried.get("serverInvoiceId").getAsString());
        assertEquals(130000.0, carried.getAsJsonArray("items").get(0).getAsJsonObject().get("amount").getAsDouble(), 0.001);
        LoggedIn.waitFor(() -> "2".equals(sendingStatus()));
        assertEquals("2", sendingStatus());
    }

    /** The sending status (SENDING_RECEIPT_TYPE) of the receipt stored against INV-7001. */
    private static String sendingStatus() {
        try (Cursor receipt = new transaction.TransactionManager().getSession().rawQuery2("select s.CODE from TBL_DM_RECEIPT r"
                + " join TBL_DM_LATEST_INVOICES_INFO i on r.FK_LATEST_INVOICE = i._id"
                + " join TBL_GN_LOOKUP s on s._id = r.FK_LKP_SENDING_STATUS where i.SRV_PK = 7001", null)) {
            return receipt.moveToFirst() ? receipt.getString(0) : null;
        }
    }

    /**
     * collector1's Manual receipts, Corner Market: INV-7001's receipt with a cash item, sent from its screen on the started
     * tour; the stand-in answers it, so it is stored as sent ("2") and the tour's Send does not carry it again.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aReceiptWhoseOwnSendWasAnsweredIsNotCarriedByTheToursSend() throws Exception {
        MainMenuActivity menu = ContainerDocument.withLatestInvoices(server, "collector1"); // with Corner Market's latest invoices
        TourScreen.startedFromMenu(menu);
        LatestInvoiceReceiptActivity receipt = PresenceDurationsTest.latestInvoiceReceipt(
                shadowOf(PresenceDurationsTest.receiptsOf(menu, "Corner Market")).getNextStartedActivity());
        CashItem.enter(receipt, "135000");
        shadowOf(receipt).clickMenuItem(R.id.send);
        LoggedIn.waitFor(() -> !server.received("submitReceipt").isEmpty());
        assertEquals("2", sendingStatus());

        assertEquals(0, TourScreen.send(TourScreen.openFromMenu(menu), server).getAsJsonArray("receipts").size());
    }
}
