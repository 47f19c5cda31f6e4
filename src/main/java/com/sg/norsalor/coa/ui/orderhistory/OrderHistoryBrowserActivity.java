/*
 * Hosts the order history list screen: it supplies the title resource, applies the current theme
 * and inflates the list layout. As a GuideProvider it builds one Guide on the first request and
 * returns that same instance on every later call.
 */
package com.sg.norsalor.coa.ui.orderhistory;

import app.dratano.list.ThemeManager;

import android.os.Bundle;

import com.sg.norsalor.R;
import com.sg.norsalor.guide.Guide;
import com.sg.norsalor.ui.base.BaseActivity;

import app.json.GuideProvider;

public class OrderHistoryBrowserActivity extends BaseActivity implements GuideProvider {

    private Guide guideHelper;

    @Override
    public int getTitleRes() {
        return R.string.order_history_title;
    }

    @Override
    public Guide getGuide() {
        if (guideHelper == null)
            guideHelper = new Guide(this, "order history list activity", 1);

        return guideHelper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before the content layout is set, so the inflated views take it.
        setTheme(ThemeManager.currentTheme().getResource());
        super.setContentLayout(R.layout.order_history_browser_activity, true);
    }
}
