/*
 * Screen titled with the payment items string that applies the current theme and then shows the
 * payment item list layout.
 */
package com.sg.norsalor.ui.payment;

import app.dratano.list.ThemeManager;

import android.os.Bundle;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseActivity;

public class PaymentItemListActivity extends BaseActivity {

    @Override
    public int getTitleRes() {
        return R.string.paymentitems;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentLayout so the layout is inflated with it.
        setTheme(ThemeManager.currentTheme().getResource());
        setContentLayout(R.layout.activity_payment_item_list, true);
    }
}
