package com.sg.norsalor.ui.report.common;

import android.os.Bundle;
import android.view.Menu;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseActivity;

import report.ReportScreenConfig;

/**
 * Host of a local report. The subclass sets config (or provider) before onCreate; the config's
 * title layout holds the report's fragment, which inflates the config's list layout and answers
 * the filter action of this screen's menu.
 */
public abstract class FilterableReportActivity extends BaseActivity {

    protected ReportScreenConfig config;

    protected ReportScreenConfig provider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReportScreenConfig screen = config != null ? config : provider;
        setContentLayout(screen.getTitleResId(), true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        setupMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    /** Inflates the report actions; subclasses add or show their own. */
    protected void setupMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.report_menu, menu);
    }

    @Override
    public void onToolbarChildrenReady() {
        showGuide();
    }

    /** Shows the help steps over this screen's actions. */
    public void showGuide() {
    }
}
