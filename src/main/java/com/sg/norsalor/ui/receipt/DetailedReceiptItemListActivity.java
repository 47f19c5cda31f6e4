/*
 * Hosts the detailed receipt item list, applying the current ThemeManager theme after the base
 * onCreate and then setting the layout.
 */
package com.sg.norsalor.ui.receipt;

import android.os.Bundle;

import app.dratano.list.ThemeManager;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseActivity;

public class DetailedReceiptItemListActivity extends BaseActivity {

    @Override
    public int getTitleRes() {
        return R.string.detailed_receipt;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ThemeManager.currentTheme().getResource());
        setContentLayout(R.layout.activity_detailed_receipt_item_list, true);
    }
}
