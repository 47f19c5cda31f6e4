/*
 * Hosts the detailed payment item list: it applies ThemeManager's current theme, then sets the
 * layout holding the list fragment, with Invoicelist as title.
 */
package com.sg.norsalor.ui.payment;

import app.dratano.list.ThemeManager;

import android.os.Bundle;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseActivity;

public class DetailedPaymentItemListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTheme(ThemeManager.currentTheme().getResource());

		setContentLayout(R.layout.activity_detailed_payment_item_list, true);
	}

	@Override
	public int getTitleRes() {
		return R.string.Invoicelist;
	}
}
