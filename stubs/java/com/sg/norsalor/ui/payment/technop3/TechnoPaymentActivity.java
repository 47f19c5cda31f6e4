// Stand-in for the app's Techno P3 terminal screen com.sg.norsalor.ui.payment.technop3.TechnoPaymentActivity,
// which drives the terminal's vendor SDK (not in the build). The real screen takes the "amount" extra and answers
// the terminal's result as the "transaction" extra ("[status,amount,...,response,...,extra,rrn]", read by
// TechnoPaymentHelper); this stand-in has no terminal, so it ends at once with RESULT_CANCELED.
package com.sg.norsalor.ui.payment.technop3;

import android.app.Activity;
import android.os.Bundle;

public class TechnoPaymentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
