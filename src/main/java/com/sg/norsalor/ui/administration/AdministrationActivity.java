/*
 * Hosts the administration panel: onCreate applies the current theme, sets a single fragment
 * container and opens the token list, and back presses go first to a handler a fragment registers.
 */
package com.sg.norsalor.ui.administration;

import app.ui.tokens.AdminTokenFragment;

import app.dratano.list.ThemeManager;
import app.messages.FragmentNavigator;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseActivity;

/**
 * Activity نمایش پنل مدیریت داخل قالب اصلی برنامه
 */
public class AdministrationActivity extends BaseActivity implements FragmentNavigator {

	/**
	 * Only one handler is kept; each setBackPressHandler call replaces the previous one.
	 */
	private BackPressHandler backPressHandler;

	@Override
	public int getTitleRes() {
		return R.string.administration_panel;
	}

	public void setBackPressHandler(BackPressHandler handler) {
		this.backPressHandler = handler;
	}

	@Override
	public void onBackPressed() {
		// A handler returning true consumes the press; otherwise, or with no handler, the default
		// back behaviour runs.
		if (backPressHandler != null && backPressHandler.handleBackPress()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(ThemeManager.currentTheme().getResource());
		setContentLayout(R.layout.activity_simple_fragment_container, true);
		openFragment(new AdminTokenFragment(), 1);
	}

	/** The token list (code 1) fills the screen; the page it opens (code 2) goes above it, so back returns to the list. */
	@Override
	public void openFragment(Fragment fragment, int code) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_host, fragment);
		// For example, code 2 is stored on the back stack under the name "2".
		if (code > 1)
			transaction.addToBackStack(String.valueOf(code));
		transaction.commit();
	}

	public interface BackPressHandler {
		boolean handleBackPress();
	}
}
