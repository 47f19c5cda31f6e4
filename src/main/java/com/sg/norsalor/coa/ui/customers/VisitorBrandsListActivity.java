package com.sg.norsalor.coa.ui.customers;

import app.dratano.list.ThemeManager;

import android.os.Bundle;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseActivity;

/**
 * Theme is set after the content layout is applied, so it only affects views created later.
 */
public class VisitorBrandsListActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_content, false);
        setTheme(ThemeManager.currentTheme().getResource());
    }
}
