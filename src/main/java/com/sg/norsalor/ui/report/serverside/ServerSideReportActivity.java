/*
 * Hosts the server-side report screen: on creation it applies the current theme's resource and
 * shows the report layout, titled from a string resource.
 */
package com.sg.norsalor.ui.report.serverside;

import app.dratano.list.ThemeManager;

import android.os.Bundle;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseActivity;

public class ServerSideReportActivity extends BaseActivity {
	@Override
	public int getTitleRes() {

		return R.string.title_activity_server_side_report;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTheme(ThemeManager.currentTheme().getResource());

		setContentLayout(R.layout.server_side_report, false);
	}

}
