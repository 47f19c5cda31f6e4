// Stand-in for the Iran Kish (Urovo i9100) external payment SDK's ir.solvelix.externalpayment.BaseRequest (not
// public), the base of the first commit's TransactionRequest: only what that class reads from it (the activity it
// was made with, the intent it fills, init(), send()). Which card-reader app the real SDK addresses is not known
// here, so init() gives a bare intent; there is no card reader, the terminal's answer is played by the tests.
package ir.solvelix.externalpayment;

import android.app.Activity;
import android.content.Intent;

public abstract class BaseRequest {
    protected Activity activity;
    protected Intent intent;

    public BaseRequest(Activity activity) {
        this.activity = activity;
    }

    protected boolean init() {
        intent = new Intent();
        return true;
    }

    public abstract boolean send();
}
