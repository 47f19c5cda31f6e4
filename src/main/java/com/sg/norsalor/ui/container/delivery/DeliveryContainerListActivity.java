/*
 * Hosts the delivery container list screen. onCreate applies the current ThemeManager theme after
 * the base onCreate, then sets the activity_cheques content layout, and the screen is titled with
 * the delivery container string.
 */
package com.sg.norsalor.ui.container.delivery;

import app.dratano.list.ThemeManager;

import android.os.Bundle;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseActivity;

public class DeliveryContainerListActivity extends BaseActivity {
    @Override
    public int getTitleRes() {
        return R.string.delivery_container_title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ThemeManager.currentTheme().getResource());
        setContentLayout(R.layout.activity_cheques, true);
    }
}
