package com.sg.norsalor.coa.ui.customers;

import app.dratano.list.ThemeManager;

import android.os.Bundle;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseActivity;

/**
 * Theme is set before the content layout is applied, so the inflated views take it.
 */
public class VisitorBrandsListActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ThemeManager.currentTheme().getResource());
        setContentLayout(R.layout.activity_content, false);
    }
}
