/*
 * Hosts the per-payment-type payment report, using PaymentLayoutConfig on top of
 * FilterableReportActivity. It shows the print action in the menu and adds guide steps for the
 * drawer icon and print action.
 */
package com.sg.norsalor.ui.report.payment;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.sg.norsalor.R;
import com.sg.norsalor.guide.Guide;
import com.sg.norsalor.ui.report.common.FilterableReportActivity;

import app.ui.list.PaymentLayoutConfig;

import showcase.GuideConfig;
import showcase.GuideHelper;

public class PaymentReportPerPaymentTypeActivity extends FilterableReportActivity {

    public PaymentReportPerPaymentTypeActivity() {
        config = new PaymentLayoutConfig();
    }

    @Override
    public int getTitleRes() {
        return R.string.report_shortage_title;
    }

    @Override
    protected void setupMenu(Menu menu) {
        super.setupMenu(menu);
        MenuItem print = menu.findItem(R.id.action_print_layout);
        // The base menu setup leaves this print entry in place, and it is made visible only here.
        print.setVisible(true);
    }

    @Override
    public void showGuide() {
        super.showGuide();
        Guide guide = new Guide(this, "payment report per payment type");
        View root = findCachedView(R.id.drawer_menu_icon);
        View print = findCachedView(R.id.action_print_layout);
        // Each guide step is added only when its view is found in the view cache, and
        // guide.start() runs even when neither is found.
        if (root != null) {
            GuideHelper.showSequence(guide, root, R.string.guide_root,
                    new GuideConfig.Builder().setShape(0).build());
        }
        if (print != null) {
            GuideHelper.showSequence(guide, print, R.string.guide_print,
                    new GuideConfig.Builder().setShape(0).build());
        }
        guide.start();
    }

}
