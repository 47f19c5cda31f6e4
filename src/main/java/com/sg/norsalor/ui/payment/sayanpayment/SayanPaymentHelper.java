package com.sg.norsalor.ui.payment.sayanpayment;

import app.model2.Ticket;
import app.payment.ResultListener;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import java.util.UUID;

/**
 * Card payment on the Sayan (AMP 8000) terminal app, as FanapAmp8200PaymentHelper does on the
 * AMP 8200: the amount goes out in DATA, the answer comes back to the listener with request code
 * 3001 (STATUS, AMOUNT, RRN, STAN).
 */
public final class SayanPaymentHelper {
    private static final int SAYAN_PAYMENT_CODE = 3001;

    private SayanPaymentHelper() {
    }

    public static Ticket parseResult(Bundle resultData, Long receiptDepositNumberType) {
        Ticket ticket = new Ticket();
        ticket.setCode(resultData.getString("AMOUNT"));
        if (receiptDepositNumberType == 1L)
            ticket.setNumber(resultData.getString("RRN"));
        else if (receiptDepositNumberType == 0L)
            ticket.setNumber(resultData.getString("STAN"));
        return ticket;
    }

    public static void startPayment(Activity activity, Handler handler, String amount, final ResultListener listener) {
        Intent intent = new Intent("com.fanap.sayan.TpActivity");
        Bundle bundle = new Bundle();
        bundle.putString("AMOUNT", amount);
        String guid = UUID.randomUUID().toString();
        bundle.putString("GUID", guid);
        intent.putExtra("DATA", bundle);
        listener.onSelected(guid);
        intent.putExtra("receiver", new ResultReceiver(handler) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                listener.onResult(SAYAN_PAYMENT_CODE, resultCode, resultData);
            }
        });
        if (intent.resolveActivity(activity.getPackageManager()) == null)
            throw new ActivityNotFoundException();
        activity.startActivityForResult(intent, SAYAN_PAYMENT_CODE);
    }
}
