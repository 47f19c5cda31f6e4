// Stand-in for the Iran Kish (Urovo i9100) external payment SDK's ir.solvelix.externalpayment.TransactionRequest
// (not public): only the members ExternalPaymentHelper calls. The real request hands the purchase to the card
// reader app; there is no reader here, so send() answers false (the caller shows "card reader not found").
package ir.solvelix.externalpayment;

import android.app.Activity;

public class TransactionRequest {
    private final Activity activity;
    private String requestType;
    private String amount;
    private String id;
    private boolean print;
    private boolean showReceipt;

    public TransactionRequest(Activity activity) {
        this.activity = activity;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setPrint(boolean print) {
        this.print = print;
    }

    public void setShowReceipt(boolean showReceipt) {
        this.showReceipt = showReceipt;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean send() {
        return false;
    }
}
