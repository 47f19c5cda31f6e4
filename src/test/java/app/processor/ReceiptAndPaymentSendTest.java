package app.processor;

import static testing.Receive.input;
import static testing.Receive.receive;
import static testing.Receive.receiveCustomers;
import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.sg.norsalor.R;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;
import com.sg.norsalor.ui.payment.PaymentCashItemDialog;
import com.sg.norsalor.ui.payment.ReturnInvoicePaymentActivity;
import com.sg.norsalor.ui.salesdoceditor.ri.ReturnInvoiceActivity;
import com.sg.norsalor.ui.tour.TourActivity;
import com.sg.norsalor.ui.tour.touritem.TourDocumentAdapter;
import com.sg.norsalor.ui.tour.touritem.TourItemOperationActivity;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.action.ActionItem;
import app.base.SqliteAccessor;
import app.model2.Assignment2;
import app.model2.Customer2;
import app.model2.Document3;
import app.model2.DocumentItem;
import app.model2.Enrollment;
import app.model2.NamedEntry;
import app.model2.ServiceOrder;
import app.model2.ProcessRecord;
import app.model2.Ticket;
import app.sales.ServiceLocator;
import app.service.StockService;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.PhoneScreen;
import testing.ProcessState;
import testing.ReturnPermit;
import testing.TourScreen;
import testing.VisitDocument;
import transaction.TransactionManager;

/**
 * A receipt and a payment saved as their screens save them (the receipt service, the payment's OrderService), then
 * sent to the server stand-in and deleted there as the program's lists ask.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptAndPaymentSendTest {

    private CompanyServer server;
    private MainMenuActivity menu;

    @Before
    public void logInAndReceive() throws Exception {
        ProcessState.reset();
        server = CompanyServer.start();
        menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        android.content.Context app = RuntimeEnvironment.getApplication();
        receiveCustomers(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A receipt of 250000 in cash for the customer's tour item, as the receipt screen builds it. */
    private ProcessRecord cashReceipt(Customer2 customer) throws Exception {
        StockService lookups = ServiceLocator.getStockService();
        ProcessRecord receipt = new ProcessRecord();
        receipt.setPayment(tourActivity(customer));
        receipt.setCalculation(lookups.getOrder(1L));
        receipt.setType(lookups.findAddress("RECEIPT_STATUS_TYPE", "1"));
        Ticket cash = new Ticket();
        cash.setContact(lookups.findAddress("RECEIPT_ITEM_TYPE", "1"));
        cash.setCode("250000");
        receipt.setSteps(new ArrayList<>(Collections.singletonList(cash)));
        return receipt;
    }

    @Test
    public void aSavedCashReceiptIsHeldByTheServerOnceSentAndDroppedOnceDeleted() throws Exception {
        StockService lookups = ServiceLocator.getStockService();
        Customer2 customer = ServiceLocator.getAttachmentService().getCustomerBySrvPk(101L, false);
        ProcessRecord receipt = cashReceipt(customer);
        Long id = ServiceLocator.getInventoryService().saveCustomerReceipt(receipt, customer,
                lookups.findAddress("SENDING_RECEIPT_TYPE", "1")).getId();

        assertEquals(1L, count("select count(*) from TBL_DM_RECEIPT_ITEM where FK_RECEIPT = " + id));

        // sent as the receipt screens send a saved receipt
        Intent send = new Intent().putExtra("RECEIPT_DATA_LIST", new ArrayList<>(Collections.singletonList(receipt)));
        RestServiceController.getInstance().sendRequest(menu, "SEND_RECEIPT_DATA", send, null);
        // the user's setting ASK_4_NETWORK_TRANSMISSION: the program asks before it goes to the server; yes
        answerYes();
        LoggedIn.waitFor(() -> !server.received("submitReceipt").isEmpty());

        JsonObject held = server.received("submitReceipt").get(0).getAsJsonObject();
        assertEquals(501L, held.get("tourId").getAsLong());
        assertEquals(101L, held.get("customerId").getAsLong());
        JsonArray items = held.getAsJsonArray("items");
        assertEquals(1, items.size());
        assertEquals(250000.0, items.get(0).getAsJsonObject().get("amount").getAsDouble(), 0.001);

        // deleted as the tour item's receipt list asks the server to delete it
        Intent delete = new Intent().putExtra("RECEIPT_DATA_LIST", new ArrayList<>(Collections.singletonList(receipt)))
                .putExtra("RECEIPT_DATA_LIST_INDEX", 0).putExtra("SHOW_PROGRESS_DIALOG", true).putExtra("SHOW_CONFIRM_DIALOG", true);
        RestServiceController.getInstance().sendRequest(menu, "DELETE_RECEIPT_DATA", delete, null);
        answerYes();
        LoggedIn.waitFor(() -> server.received("submitReceipt").isEmpty());
        assertEquals(1, server.received("deleteReceipt").size());
        assertEquals(0, server.received("submitReceipt").size());
    }

    /** A receipt whose send the server refuses (it no longer knows the customer) is stored back as not sent ("1"). */
    @Test
    public void aReceiptWhoseSendTheServerRefusesIsStoredAsNotSent() throws Exception {
        StockService lookups = ServiceLocator.getStockService();
        Customer2 customer = ServiceLocator.getAttachmentService().getCustomerBySrvPk(101L, false);
        ProcessRecord receipt = cashReceipt(customer);
        ServiceLocator.getInventoryService().saveCustomerReceipt(receipt, customer, lookups.findAddress("SENDING_RECEIPT_TYPE", "1"));
        JsonArray customers = server.held("nonParentCustomers").getAsJsonArray();
        for (int i = customers.size() - 1; i >= 0; i--)
            if (customers.get(i).getAsJsonObject().get("id").getAsLong() == 101L) customers.remove(i);

        Intent send = new Intent().putExtra("RECEIPT_DATA_LIST", new ArrayList<>(Collections.singletonList(receipt)));
        RestServiceController.getInstance().sendRequest(menu, "SEND_RECEIPT_DATA", send, null);
        answerYes();
        LoggedIn.runStartedServices();
        assertEquals(0, server.received("submitReceipt").size());
        assertEquals("1", receiptSending());
    }

    @Test
    public void aSavedCashPaymentIsHeldByTheServerOnceSentAndDroppedOnceDeleted() throws Exception {
        StockService lookups = ServiceLocator.getStockService();
        Customer2 customer = ServiceLocator.getAttachmentService().getCustomerBySrvPk(101L, false);
        // as PaymentActivity starts and saves a payment (finishPayment)
        Document3 payment = new Document3();
        payment.setStatus(customer);
        payment.setKind(lookups.findAddress("SENDING_PAYMENT_TYPE", "1"));
        payment.setCreateDate(new java.util.Date());
        payment.setContact(tourActivity(customer));
        payment.setBillingAddress(lookups.findAddress("PAYMENT_STATUS_TYPE", "2"));
        DocumentItem cash = new DocumentItem();
        cash.setProduct(lookups.findAddress("PAYMENT_ITEM_TYPE", "1"));
        cash.setCode("120000");
        payment.setItems(new ArrayList<>(Collections.singletonList(cash)));
        Long id = ServiceLocator.getOrderService().savePayment(payment);
        assertEquals(1L, count("select count(*) from TBL_DM_PAYMENT_ITEM where FK_PAYMENT = " + id));

        Intent send = new Intent().putExtra("PAYMENT_DATA", payment);
        RestServiceController.getInstance().sendRequest(menu, "ACTION_TYPE_SEND_PAYMENT_DATA", send, null);
        answerYes();
        LoggedIn.waitFor(() -> !server.received("submitPayment").isEmpty());
        JsonObject held = server.received("submitPayment").get(0).getAsJsonObject();
        assertEquals(501L, held.get("tourId").getAsLong());
        assertEquals(101L, held.get("customerId").getAsLong());
        assertEquals(120000.0, held.getAsJsonArray("items").get(0).getAsJsonObject().get("amount").getAsDouble(), 0.001);

        // deleted as the return invoice's actions ask the server to delete its payment
        Intent delete = new Intent().putExtra("PAYMENT_DATA", payment).putExtra("PAYMENT_ID", id)
                .putExtra("SHOW_PROGRESS_DIALOG", true).putExtra("SHOW_CONFIRM_DIALOG", true);
        RestServiceController.getInstance().sendRequest(menu, "ACTION_TYPE_DELETE_PAYMENT_DATA", delete, null);
        answerYes();
        LoggedIn.waitFor(() -> server.received("submitPayment").isEmpty());
        assertEquals(1, server.received("deletePayment").size());
        assertEquals(0, server.received("submitPayment").size());
    }

    private static void answerYes() {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long count(String sql) {
        try (android.database.Cursor c = new TransactionManager().getSession().rawQuery2(sql, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /**
     * The receipt activity of the customer's visit on the user's open tour, as the tour screen hands
     * it to the receipt screens (the tour's rows stored as the tour receive stores them; the tour
     * item read is not in yet, so the activity carries its item and tour as that read would).
     */
    private static Assignment2 tourActivity(Customer2 customer) throws Exception {
        SqliteAccessor db = new TransactionManager().getSession();
        ContentValues tourRow = new ContentValues();
        tourRow.put("SRV_PK", 501L);
        ContentValues itemRow = new ContentValues();
        itemRow.put("FK_TOUR", db.insertRow("TBL_DM_TOUR", null, tourRow));
        itemRow.put("FK_CSMR", customer.getId());
        ServiceOrder item = new ServiceOrder();
        item.setId(db.insertRow("TBL_DM_TOUR_ITEM", null, itemRow));
        Enrollment tour = new Enrollment();
        tour.setId(itemRow.getAsLong("FK_TOUR"));
        tour.setSecondaryId(501L);
        item.setTour(tour);
        item.setPlace(customer);
        ContentValues activityRow = new ContentValues();
        activityRow.put("FK_TRTM", item.getId());
        NamedEntry receiptActivity = ServiceLocator.getStockService().findAddress("ACTIVITY_TYPE", "4");
        activityRow.put("FK_LKP_TOUR_ACTIVITY", receiptActivity.getId());
        Assignment2 activity = new Assignment2();
        activity.setFirstId(db.insertRow("TBL_DM_TOUR_ITEM_ACTIVITY", null, activityRow));
        activity.setStatus(receiptActivity);
        activity.setGrade(item);
        return activity;
    }

    /**
     * visitor1, whom the company lets pay return invoices in cash (and change invoices' payments), with Corner Market's
     * return permit on the tour: the permit's return invoice sent, then its payment saved at the visit with the server
     * down (its own send fails); the tour's Send carries the payment and at its answer stores it as sent.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aPaymentSavedOnTheTourIsCarriedByTheToursSendAndStoredAsSent() throws Exception {
        server.stop();
        server = VisitDocument.serverWith("hasReturn", "true", "CanPayReturnInvoiceByCash", "CanModifyInvoice");
        ReturnPermit.holdWithTheTour(server);
        menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        TourScreen.receiveFromMenu(menu);
        TourActivity tour = TourScreen.startedFromMenu(menu);
        TourItemOperationActivity visit = TourScreen.openVisit(tour);
        TourDocumentAdapter permits = ReturnPermit.permitsOf(visit);
        // the permit's row: its return invoice, sent (calculate? no)
        permits.setItemType(0, ActionItem.ActionType.DETAIL);
        shadowOf(Looper.getMainLooper()).idle();
        ReturnInvoiceActivity editor = Robolectric.buildActivity(ReturnInvoiceActivity.class, shadowOf(visit).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(editor).clickMenuItem(R.id.send);
        LoggedIn.waitFor(() -> !server.received("placeReturnInvoice").isEmpty());
        LoggedIn.answer(editor.getString(2131886445), AlertDialog.BUTTON_NEGATIVE);
        LoggedIn.waitFor(() -> count("select count(*) from TBL_DM_RETURN_INVOICE where NET_PRICE = 50000") > 0);

        // the permit's "register payment": paid in cash (the list's button, drawn), confirmed with the server down
        server.down = true;
        permits.setItemType(0, ActionItem.ActionType.REGISTER_RELATED_PAYMENT);
        shadowOf(Looper.getMainLooper()).idle();
        ReturnInvoicePaymentActivity payment = Robolectric.buildActivity(ReturnInvoicePaymentActivity.class,
                shadowOf(visit).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PhoneScreen.layOut(payment);
        PhoneScreen.tap(payment.findViewById(R.id.done_button));
        for (android.app.Fragment f : payment.getFragmentManager().getFragments())
            if (f instanceof PaymentCashItemDialog) f.getView().findViewById(R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LoggedIn.runStartedServices(); // its own send, which finds the server down: being sent ("3"), not sent
        assertEquals("3", paymentSending());
        assertEquals(0, server.received("submitPayment").size());

        // the tour's Send carries it (its customer and amount), and at its answer it is stored as sent
        server.down = false;
        JsonArray payments = TourScreen.send(tour, server).getAsJsonArray("payments");
        assertEquals(1, payments.size());
        assertEquals(101L, payments.get(0).getAsJsonObject().get("customerId").getAsLong());
        assertEquals(50000.0, payments.get(0).getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject().get("amount").getAsDouble(), 0.001);
        LoggedIn.waitFor(() -> "2".equals(paymentSending()));
        assertEquals("2", paymentSending());
        assertEquals(0, server.received("submitPayment").size());
    }

    /** The stored receipt's sending status (its SENDING_RECEIPT_TYPE code). */
    private static String receiptSending() {
        try (android.database.Cursor c = new TransactionManager().getSession().rawQuery2("select k.CODE from TBL_DM_RECEIPT r"
                + " join TBL_GN_LOOKUP k on k._id = r.FK_LKP_SENDING_STATUS", null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The stored payment's sending status (its SENDING_PAYMENT_TYPE code). */
    private static String paymentSending() {
        try (android.database.Cursor c = new TransactionManager().getSession().rawQuery2("select k.CODE from TBL_DM_PAYMENT p"
                + " join TBL_GN_LOOKUP k on k._id = p.FK_LKP_SENDING_STATUS", null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
