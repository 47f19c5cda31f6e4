package com.sg.norsalor.ui.payment.pax_sadad;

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
 * Card payment on the Sadad app of a PAX A930: the amount and a reservation number (res_num, kept
 * by the listener's onSelected) go out; the answer comes back to the listener with request code 2001
 * (result "succeed", res_num, amount, rrn, trace).
 */
public final class SadadPaymentHelper {
    private static final int SADAD_PAYMENT_CODE = 2001;

    private SadadPaymentHelper() {
    }

    public static Ticket extractResult(Bundle result, Long receiptDepositNumberType) {
        Ticket ticket = new Ticket();
        ticket.setCode(result.getString("amount"));
        if (receiptDepositNumberType == 1L)
            ticket.setNumber(result.getString("rrn"));
        else if (receiptDepositNumberType == 0L)
            ticket.setNumber(result.getString("trace"));
        return ticket;
    }

    public static void startPayment(Activity activity, Handler handler, String amount, final ResultListener listener) {
        String resNum = UUID.randomUUID().toString();
        Intent intent = new Intent("ir.sadad.pos.PAYMENT");
        intent.putExtra("amount", amount);
        intent.putExtra("res_num", resNum);
        listener.onSelected(resNum);
        intent.putExtra("receiver", new ResultReceiver(handler) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                listener.onResult(SADAD_PAYMENT_CODE, resultCode, resultData);
            }
        });
        if (intent.resolveActivity(activity.getPackageManager()) == null)
            throw new ActivityNotFoundException();
        activity.startActivityForResult(intent, SADAD_PAYMENT_CODE);
    }
}
