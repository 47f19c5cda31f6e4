package app.payment.intent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.model2.Ticket;
import app.payment.PaymentDevice;

/**
 * A card payment on the PNA terminal app, as the receipt's deposit dialog starts it: the terminal gets the amount,
 * and its answer (played here; the terminal is a device) becomes the receipt's deposit item.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionLauncherTest {

    @Test
    public void theTerminalGetsTheAmountAndItsAnswerBecomesTheDepositItem() throws Exception {
        Activity receiptScreen = Robolectric.buildActivity(Activity.class).setup().get();
        TransactionLauncher.startPayment(receiptScreen, PaymentDevice.PAYMENT_DEVICE_TECHNO_M500_PNA, "150000");

        ShadowActivity.IntentForResult started = shadowOf(receiptScreen).getNextStartedActivityForResult();
        assertEquals(1005, started.requestCode);
        assertEquals("ir.co.pna.pos.m500", started.intent.getPackage());
        JSONObject request = new JSONObject(started.intent.getStringExtra("Data"));
        assertEquals("150000", request.getString("Amount"));

        // the terminal's answer as the receipt screen reads it back (request code 1005): Status ok, its STAN and RRN
        Intent answer = new Intent().putExtra("Result", "{\"Status\":\"ok\",\"STAN\":\"004711\",\"RRN\":\"230915123456\"}");
        Ticket deposit = TransactionLauncher.buildResult(new JSONObject(answer.getStringExtra("Result")), 1L);
        assertEquals("150000", deposit.getCode());
        // the user's ReceiptDepositNoType 1: the deposit number is the terminal's RRN
        assertEquals("230915123456", deposit.getNumber());
    }
}
