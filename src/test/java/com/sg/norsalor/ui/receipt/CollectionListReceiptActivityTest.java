package com.sg.norsalor.ui.receipt;

import static testing.Receive.input;
import static testing.Receive.receive;
import static testing.Receive.receiveCustomers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.collection.CollectionListItemDao;
import app.model2.Customer2;
import app.model2.InvoiceSummary2;
import app.model2.Ticket;
import app.receipt.ReceiptCalculator;
import app.sales.ServiceLocator;
import stubs.server.CompanyServer;
import testing.CashItem;
import testing.LoggedIn;
import testing.ProcessState;
import transaction.TransactionManager;

/**
 * A receipt against a collection-list item of the customer's tour visit, opened as the automatic receipt screen
 * opens it (SALES_INVOICE_DATA, CUSTOMER_DATA, IS_FROM_TOUR, SETTLEMENT_DATE, TOUR_ITEM_ID): the item's invoice and
 * payment agreement are shown, a cash item is entered and the receipt is sent: stored against the item under the
 * visit's receipt activity, held by the server stand-in, and the screen closes with RESULT_OK for its list.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
public class CollectionListReceiptActivityTest {

    private CompanyServer server;

    @Before
    public void logInAndReceive() throws Exception {
        ProcessState.reset();
        server = CompanyServer.start();
        LoggedIn.mainMenu(server, "visitor1", "secret");
        android.content.Context app = RuntimeEnvironment.getApplication();
        receiveCustomers(app);
        receive(new app.sync2.PaymentAgreementProcessor(app, input()));
        receive(new app.sync2.PaymentServicesProvidersProcessor(app, input()));
        receive(new app.sync2.SettingSyncTask(app, input()));
        receive(new app.tour2.TourProcessor(app, input()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Customer2 customer;
    private InvoiceSummary2 item;
    ActivityController<CollectionListReceiptActivity> controller;

    /** The screen as the automatic receipt screen opens it on the visit's collection-list item. */
    CollectionListReceiptActivity openOnTheVisitsItem() throws Exception {
        customer = ServiceLocator.getAttachmentService().getCustomerBySrvPk(101L, false);
        long tourItemId;
        long tourId;
        try (Cursor c = new TransactionManager().getSession().rawQuery2(
                "select _id, FK_TOUR from TBL_DM_TOUR_ITEM where FK_CSMR = ?", new String[]{String.valueOf(customer.getId())})) {
            c.moveToFirst();
            tourItemId = c.getLong(0);
            tourId = c.getLong(1);
        }
        // the visit's collection-list item (invoice INV-9001, 300000 to collect in Rial, payment agreement "Cash")
        InvoiceSummary2 row = new InvoiceSummary2();
        row.setFirstId(9001L);
        row.setProductId(tourId);
        row.setNumber("1");
        row.setWarehouseId(8001L);
        row.setName("INV-9001");
        row.setDate(new Date());
        row.setCount(1L);
        row.setPartnerId(customer.getId());
        row.setBalance(1L);
        row.setTotal(new BigDecimal("300000"));
        CollectionListItemDao items = new CollectionListItemDao(new TransactionManager().getSession());
        items.insert(row);
        item = items.findBetween(customer.getId(), tourId).get(0);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), CollectionListReceiptActivity.class)
                .putExtra("SALES_INVOICE_DATA", item)
                .putExtra("CUSTOMER_DATA", customer)
                .putExtra("IS_FROM_TOUR", true)
                .putExtra("SETTLEMENT_DATE", ReceiptCalculator.getSettlementDate(item).getTime())
                .putExtra("TOUR_ITEM_ID", tourItemId)
                .putExtra("IS_FROM_AUTO_GROUP_RECEIPT", true);
        controller = Robolectric.buildActivity(CollectionListReceiptActivity.class, open).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void aCashReceiptAgainstACollectionListItemIsStoredSentAndHeld() throws Exception {
        CollectionListReceiptActivity screen = openOnTheVisitsItem();
        assertEquals("INV-9001", ((TextView) screen.findViewById(R.id.paymentTypeTextView)).getText().toString());
        assertEquals("Cash", ((TextView) screen.findViewById(R.id.methodTextView)).getText().toString());

        CashItem.enter(screen, "250000");

        shadowOf(screen).clickMenuItem(R.id.send);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LoggedIn.waitFor(() -> !server.received("submitReceipt").isEmpty());

        try (Cursor c = new TransactionManager().getSession().rawQuery2(
                "select count(*) from TBL_DM_RECEIPT where FK_COLLECTION_LIST_ITEM = ? and FK_TIAC is not null",
                new String[]{String.valueOf(item.getId())})) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }
        JsonObject held = server.received("submitReceipt").get(0).getAsJsonObject();
        assertEquals(101L, held.get("customerId").getAsLong());
        assertEquals("9001", held.get("serverInvoiceId").getAsString()); // the item's server key
        assertEquals(250000.0, held.getAsJsonArray("items").get(0).getAsJsonObject().get("amount").getAsDouble(), 0.001);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void aChequeWithoutItsNumberIsRefused() throws Exception {
        CollectionListReceiptActivity screen = openOnTheVisitsItem();
        screen.findViewById(R.id.click_check).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ReceiptChequeItemDialog cheque = null;
        for (Fragment f : screen.getFragmentManager().getFragments())
            if (f instanceof ReceiptChequeItemDialog) cheque = (ReceiptChequeItemDialog) f;
        // its QR scan button shows an image and its word
        android.widget.ImageButton scan = cheque.getView().findViewById(R.id.button_scan_qr);
        org.junit.Assert.assertNotNull(scan.getDrawable());
        assertEquals("Scan the cheque's QR code", scan.getContentDescription());
        // each field says what it holds (the account picked fills the bank, branch name and code); the Sayad number
        // is typed into the field the code reads
        StringBuilder hints = new StringBuilder();
        for (int id : new int[]{R.id.text_number, R.id.text_layout_code, R.id.text_bank_name, R.id.text_owner,
                R.id.text_layout_name, R.id.text_layout_branch, R.id.input_date, R.id.value, R.id.description}) {
            android.view.View field = cheque.getView().findViewById(id);
            hints.append(field instanceof TextInputLayout ? ((TextInputLayout) field).getHint() : ((TextView) field).getHint()).append(',');
        }
        assertEquals("Cheque number,Sayad number,Account number,Bank,Branch name,Branch code,Due date,Amount,Description,", hints.toString());
        org.junit.Assert.assertSame(cheque.getView().findViewById(R.id.text_code), ((TextInputLayout) cheque.getView().findViewById(R.id.text_layout_code)).getEditText());
        // drawn at a phone's size its title is on top and it scrolls to its last fields, Save, Cancel and Close (a word)
        assertEquals("Cheque", ((TextView) ((android.view.ViewGroup) cheque.getView().findViewById(R.id.text_number).getParent()).getChildAt(0)).getText().toString());
        testing.ItemDialog.fits(cheque.getDialog(), cheque.getView(), "Close", R.id.text_number, R.id.input_date, R.id.value,
                R.id.description, R.id.save_button, R.id.cancel_button, R.id.img_close);
        ((TextInputLayout) cheque.getView().findViewById(R.id.value)).getEditText().setText("100000");
        cheque.getView().findViewById(R.id.save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(screen.getString(R.string.chequeNumberIsRequired),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(screen.getReceipt().getSteps().isEmpty());
    }

    @Test
    public void aDepositReadFromThePaymentProvidersQrCodeIsTheReceiptsItem() throws Exception {
        // the user's kept receipt method: by QR code (1)
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("receipt method", 1).commit();
        CollectionListReceiptActivity screen = openOnTheVisitsItem();
        screen.findViewById(R.id.click_deposite).performClick();
        Intent toReader = shadowOf(screen).getNextStartedActivityForResult().intent;
        ReceiptQrCodeScannerActivity reader = Robolectric.buildActivity(ReceiptQrCodeScannerActivity.class, toReader).setup().get();
        // the camera scanner reads the payment provider's slip: provider, reference, amount
        Intent toCamera = shadowOf(reader).getNextStartedActivityForResult().intent;
        shadowOf(reader).receiveResult(toCamera, Activity.RESULT_OK, new Intent().putExtra("result", "SEP;778899;150000"));
        shadowOf(screen).receiveResult(toReader, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        Ticket deposit = screen.getReceipt().getSteps().get(0);
        assertEquals("150000", deposit.getCode());
        assertEquals("778899", deposit.getDepositNo());
        assertEquals("Ref 778899", deposit.getNote());

        shadowOf(screen).clickMenuItem(R.id.send);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LoggedIn.waitFor(() -> !server.received("submitReceipt").isEmpty());
        JsonObject held = server.received("submitReceipt").get(0).getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals(150000.0, held.get("amount").getAsDouble(), 0.001);
    }

    /** The deposit item of 150000 paid by card: the Intent that goes to the user's terminal. */
    static ShadowActivity.IntentForResult payByCard(CollectionListReceiptActivity screen) {
        screen.findViewById(R.id.click_deposite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ReceiptDepositeItemDialog deposit = null;
        for (Fragment f : screen.getFragmentManager().getFragments())
            if (f instanceof ReceiptDepositeItemDialog) deposit = (ReceiptDepositeItemDialog) f;
        // drawn at a phone's size: its title, its fields (each saying what it holds), Save, Cancel and Close (a word)
        assertEquals("Deposit", ((TextView) deposit.getView().findViewById(R.id.title)).getText().toString());
        testing.ItemDialog.fits(deposit.getDialog(), deposit.getView(), "Close", R.id.number, R.id.value, R.id.description,
                R.id.save_button, R.id.cancel_button, R.id.img_close);
        ((TextInputLayout) deposit.getView().findViewById(R.id.value)).getEditText().setText("150000");
        assertEquals("Pay by card", ((TextView) deposit.getView().findViewById(R.id.imgBank)).getText().toString());
        deposit.getView().findViewById(R.id.imgBank).performClick();
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    @Test
    public void aCardPaymentOnTheUsersTerminalBecomesTheReceiptsDepositItem() throws Exception {
        CollectionListReceiptActivity screen = openOnTheVisitsItem();
        // the user's terminal (posType 14: the PNA app of a Techno M500) gets the amount
        ShadowActivity.IntentForResult toTerminal = payByCard(screen);
        assertEquals("ir.co.pna.pos.m500", toTerminal.intent.getPackage());
        // its answer (played: the terminal is a device), then the receipt screen is back in front
        shadowOf(screen).receiveResult(toTerminal.intent, Activity.RESULT_OK,
                new Intent().putExtra("Result", "{\"Status\":\"ok\",\"STAN\":\"004711\",\"RRN\":\"230915123456\"}"));
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        Ticket paid = screen.getReceipt().getSteps().get(0);
        assertEquals("150000", paid.getCode());
        // ReceiptDepositNoType 1: the deposit number is the terminal's RRN
        assertEquals("230915123456", paid.getNumber());
    }

    @Test
    public void aTechnoP3TerminalsAnswerBecomesTheReceiptsDepositItem() throws Exception {
        // the user's terminal: a Techno P3 (payment device 7), whose screen gets the amount
        app.util.SessionManager.getInstance().getCurrentUser().setPaymentDevice(7);
        CollectionListReceiptActivity screen = openOnTheVisitsItem();
        ShadowActivity.IntentForResult toTerminal = payByCard(screen);
        assertEquals(com.sg.norsalor.ui.payment.technop3.TechnoPaymentActivity.class.getName(), toTerminal.intent.getComponent().getClassName());
        assertEquals("150000", toTerminal.intent.getStringExtra("amount"));
        // its answer (played: the terminal is a device): status 0, amount, response 00, extra data, RRN; then the
        // receipt screen is back in front
        shadowOf(screen).receiveResult(toTerminal.intent, Activity.RESULT_OK,
                new Intent().putExtra("transaction", "[\"0\",\"150000\",\"\",\"\",\"00\",\"\",\"778800\",\"230915123456\"]"));
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        Ticket paid = screen.getReceipt().getSteps().get(0);
        assertEquals("150000", paid.getCode());
        // ReceiptDepositNoType 1: the deposit number is the terminal's extra data
        assertEquals("778800", paid.getNumber());
    }
}
