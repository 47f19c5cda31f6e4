package com.sg.norsalor.ui.payment.pahpat;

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
 * Card payment on the Pahpat app of a PAX A930 (Tosan): the amount and a reservation number (ResNum,
 * kept by the listener's onSelected) go out; the answer comes back to the listener with request code
 * 1001 (ResNum, Amount, RRN, TraceNo, ApprovalCode); the payment is then confirmed with its approval
 * code (request code 1002).
 */
public final class PahpatPaymentHelper {
    private static final int PAHPAT_RESULT_CODE = 1001;
    private static final int PAHPAT_PAYMENT_CONFIRM_CODE = 1002;

    private PahpatPaymentHelper() {
    }

    public static Ticket extractResult(Bundle data, Long receiptDepositNumberType) {
        Ticket ticket = new Ticket();
        ticket.setCode(data.getString("Amount"));
        if (receiptDepositNumberType == 1L)
            ticket.setNumber(data.getString("RRN"));
        else if (receiptDepositNumberType == 0L)
            ticket.setNumber(data.getString("TraceNo"));
        return ticket;
    }

    public static void startPayment(Activity activity, Handler handler, String amount, ResultListener listener) {
        String resNum = UUID.randomUUID().toString();
        Intent intent = new Intent("ir.pahpat.pos.PAYMENT");
        intent.putExtra("Amount", amount);
        intent.putExtra("ResNum", resNum);
        listener.onSelected(resNum);
        start(activity, intent, handler, listener, PAHPAT_RESULT_CODE);
    }

    public static void startConfirmPayment(Activity activity, Handler handler, String approvalCode, boolean confirm,
                                           ResultListener listener) {
        Intent intent = new Intent("ir.pahpat.pos.CONFIRM");
        intent.putExtra("ApprovalCode", approvalCode);
        intent.putExtra("Confirm", confirm);
        start(activity, intent, handler, listener, PAHPAT_PAYMENT_CONFIRM_CODE);
    }

    private static void start(Activity activity, Intent intent, Handler handler, final ResultListener listener,
                              final int requestCode) {
        intent.putExtra("receiver", new ResultReceiver(handler) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                listener.onResult(requestCode, resultCode, resultData);
            }
        });
        if (intent.resolveActivity(activity.getPackageManager()) == null)
            throw new ActivityNotFoundException();
        activity.startActivityForResult(intent, requestCode);
    }
}
