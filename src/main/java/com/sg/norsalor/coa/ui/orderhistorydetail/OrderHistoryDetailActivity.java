package com.sg.norsalor.coa.ui.orderhistorydetail;

import app.dratano.list.ThemeManager;

import android.os.Bundle;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseActivity;

public class OrderHistoryDetailActivity extends BaseActivity {

    @Override
    public int getTitleRes() {
        return R.string.order_history_detail_title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // As in the list activity, the theme is set before the layout is attached.
        setTheme(ThemeManager.currentTheme().getResource());
        super.setContentLayout(R.layout.order_history_detail_activity, true);
    }
}
