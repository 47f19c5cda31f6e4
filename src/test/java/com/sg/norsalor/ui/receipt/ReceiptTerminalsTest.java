package com.sg.norsalor.ui.receipt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.ResultReceiver;

import com.android.internal.os.IResultReceiver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import app.model2.Ticket;
import app.util.SessionManager;
import ir.solvelix.externalpayment.TransactionType;

/**
 * The other card terminals the receipt's deposit dialog reaches (besides PNA and Techno, CollectionListReceiptActivityTest):
 * by the user's payment device the dialog's card button starts that terminal's app with the amount, and the
 * terminal's answer (played: the terminals are devices) becomes the receipt's deposit item once the receipt screen is
 * back in front. The user's ReceiptDepositNoType 1 picks the number each terminal gives as its reference.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
public class ReceiptTerminalsTest {

    /** The receipt against the visit's collection-list item, opened and paid by card as the Techno test does. */
    private final CollectionListReceiptActivityTest receipt = new CollectionListReceiptActivityTest();

    @Before
    public void logInAndReceive() throws Exception {
        receipt.logInAndReceive();
    }

    @After
    public void stopServer() {
        receipt.stopServer();
    }

    /** The user's payment device, and its terminal app installed with the actions it answers. */
    private static void terminal(int device, IntentFilter... answers) {
        SessionManager.getInstance().getCurrentUser().setPaymentDevice(device);
        ComponentName app = new ComponentName("terminal.app", "terminal.app.Payment");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(app);
        for (IntentFilter answer : answers) {
            answer.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(app, answer);
        }
    }

    /**
     * The terminal answers through the receiver its Intent carries, as the terminal's own process calls it: through
     * its binder (Robolectric's ResultReceiver.send calls the receiver object itself, which for a parcelled copy,
     * as the Fanap helper hands over, is not the app's).
     */
    private static void answer(Intent toTerminal, int resultCode, Bundle answer) throws Exception {
        Parcel parcel = Parcel.obtain();
        ((ResultReceiver) toTerminal.getParcelableExtra("receiver")).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        IResultReceiver.Stub.asInterface(parcel.readStrongBinder()).send(resultCode, answer);
        parcel.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The receipt screen back in front: its deposit item. */
    private Ticket depositItem(CollectionListReceiptActivity screen) {
        receipt.controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return screen.getReceipt().getSteps().get(0);
    }

    private static Bundle bundle(String... pairs) {
        Bundle b = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) b.putString(pairs[i], pairs[i + 1]);
        return b;
    }

    @Test
    public void pahpatOnAPaxA930() throws Exception {
        terminal(1, new IntentFilter("ir.pahpat.pos.PAYMENT"), new IntentFilter("ir.pahpat.pos.CONFIRM"));
        CollectionListReceiptActivity screen = receipt.openOnTheVisitsItem();
        Intent toTerminal = CollectionListReceiptActivityTest.payByCard(screen).intent;
        assertEquals("150000", toTerminal.getStringExtra("Amount"));
        answer(toTerminal, 1, bundle("ResNum", toTerminal.getStringExtra("ResNum"), "Amount", "150000",
                "RRN", "230915123456", "TraceNo", "004711", "ApprovalCode", "A1B2"));
        // the app confirms the payment with the approval code; the terminal's answer to that
        Intent confirm = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("A1B2", confirm.getStringExtra("ApprovalCode"));
        answer(confirm, 1, new Bundle());

        Ticket paid = depositItem(screen);
        assertEquals("150000", paid.getCode());
        assertEquals("230915123456", paid.getNumber());
    }

    @Test
    public void sayanOnAnAmp8000() throws Exception {
        terminal(9, new IntentFilter("com.fanap.sayan.TpActivity"));
        CollectionListReceiptActivity screen = receipt.openOnTheVisitsItem();
        Intent toTerminal = CollectionListReceiptActivityTest.payByCard(screen).intent;
        assertEquals("150000", toTerminal.getBundleExtra("DATA").getString("AMOUNT"));
        Bundle ok = bundle("AMOUNT", "150000", "RRN", "230915123456", "STAN", "004711");
        ok.putBoolean("STATUS", true);
        answer(toTerminal, 0, ok);

        Ticket paid = depositItem(screen);
        assertEquals("150000", paid.getCode());
        assertEquals("230915123456", paid.getNumber());
    }

    @Test
    public void fanapOnAnAmp8200() throws Exception {
        terminal(13, new IntentFilter("com.fanap.androidpos.TpActivity", "text/plain"));
        CollectionListReceiptActivity screen = receipt.openOnTheVisitsItem();
        Intent toTerminal = CollectionListReceiptActivityTest.payByCard(screen).intent;
        assertEquals("150000", toTerminal.getBundleExtra("DATA").getString("AMOUNT"));
        Bundle ok = bundle("AMOUNT", "150000", "RRN", "230915123456", "STAN", "004711");
        ok.putBoolean("STATUS", true);
        answer(toTerminal, 0, ok);

        Ticket paid = depositItem(screen);
        assertEquals("150000", paid.getCode());
        assertEquals("230915123456", paid.getNumber());
    }

    @Test
    public void sadadOnAPaxA930() throws Exception {
        terminal(6, new IntentFilter("ir.sadad.pos.PAYMENT"));
        CollectionListReceiptActivity screen = receipt.openOnTheVisitsItem();
        Intent toTerminal = CollectionListReceiptActivityTest.payByCard(screen).intent;
        assertEquals("150000", toTerminal.getStringExtra("amount"));
        answer(toTerminal, 0, bundle("result", "succeed", "res_num", toTerminal.getStringExtra("res_num"),
                "amount", "150000", "rrn", "230915123456", "trace", "004711"));

        Ticket paid = depositItem(screen);
        assertEquals("150000", paid.getCode());
        assertEquals("230915123456", paid.getNumber());
    }

    @Test
    public void bpMellatOnAPaxA910() throws Exception {
        terminal(5);
        CollectionListReceiptActivity screen = receipt.openOnTheVisitsItem();
        Intent toTerminal = CollectionListReceiptActivityTest.payByCard(screen).intent;
        assertEquals("150000", new JSONObject(toTerminal.getStringExtra("PaymentData")).getString("totalAmount"));
        shadowOf(screen).receiveResult(toTerminal, Activity.RESULT_OK, new Intent().putExtra("PaymentResult",
                "{\"resultCode\":0,\"referenceID\":\"230915123456\",\"transactionAmount\":\"150000\"}"));

        Ticket paid = depositItem(screen);
        assertEquals("150000", paid.getCode());
        // type 1: the reference's last six digits
        assertEquals("123456", paid.getNumber());
    }

    @Test
    public void sepOnANewlandN910() throws Exception {
        terminal(10);
        CollectionListReceiptActivity screen = receipt.openOnTheVisitsItem();
        Intent toTerminal = CollectionListReceiptActivityTest.payByCard(screen).intent;
        assertEquals("ir.sep.android.smartpos", toTerminal.getComponent().getPackageName());
        assertEquals("150000", toTerminal.getStringExtra("Amount"));
        shadowOf(screen).receiveResult(toTerminal, Activity.RESULT_OK, new Intent().putExtra("State", 0)
                .putExtra("Amount", "150000").putExtra("TraceNumber", "004711").putExtra("RefNum", "230915123456"));

        Ticket paid = depositItem(screen);
        assertEquals("150000", paid.getCode());
        // type 1: the trace number
        assertEquals("004711", paid.getNumber());
    }

    @Test
    public void iranKishOnAnUrovoI9100() throws Exception {
        terminal(11);
        CollectionListReceiptActivity screen = receipt.openOnTheVisitsItem();
        Intent toTerminal = CollectionListReceiptActivityTest.payByCard(screen).intent;
        assertEquals("150000", toTerminal.getStringExtra("paymentAmount"));
        assertEquals(TransactionType.PURCHASE_WITH_ID.getTransactionType(), toTerminal.getIntExtra("transactionType", -1));
        shadowOf(screen).receiveResult(toTerminal, Activity.RESULT_OK, new Intent().putExtra("txResponseCode", "0")
                .putExtra("message", "Approved").putExtra("paymentAmount", "150000").putExtra("stan", "004711").putExtra("referenceCode", "230915123456"));

        Ticket paid = depositItem(screen);
        assertEquals("150000", paid.getCode());
        // type 1: the trace number (stan)
        assertEquals("004711", paid.getNumber());
    }
}
