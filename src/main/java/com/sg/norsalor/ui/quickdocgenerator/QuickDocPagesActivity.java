package com.sg.norsalor.ui.quickdocgenerator;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseActivity;

/**
 * A quick document's screen: its list page and its header form page under two tabs, and a Send
 * item that finishes the document(s).
 */
abstract class QuickDocPagesActivity extends BaseActivity {

	/** Lays out the two tabs over the page container and shows the list page. */
	protected void setPages(final Fragment listPage, final Fragment formPage, int listTitle) {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		final TabLayout tabs = new TabLayout(this);
		tabs.setId(R.id.tabLayout);
		root.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		FrameLayout container = new FrameLayout(this);
		root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(root);
		setupToolbar();
		// both pages are made at once, so the form's own defaults (currency, sales type) are set for a user who never
		// opens it; the page not shown stays laid out, unseen
		final View listHolder = addPage(container, listPage);
		final View formHolder = addPage(container, formPage);
		formHolder.setVisibility(View.INVISIBLE);

		tabs.addTab(tabs.newTab().setText(listTitle));
		tabs.addTab(tabs.newTab().setText(R.string.fragment_quick_doc_generator_order_and_return_permit_request_form_title));
		tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				listHolder.setVisibility(tab.getPosition() == 0 ? View.VISIBLE : View.INVISIBLE);
				formHolder.setVisibility(tab.getPosition() == 1 ? View.VISIBLE : View.INVISIBLE);
				listPage.setMenuVisibility(tab.getPosition() == 0);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				if (tab.getPosition() == 1)
					onFormPageLeft();
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
	}

	private View addPage(FrameLayout container, Fragment page) {
		FrameLayout holder = new FrameLayout(this);
		holder.setId(View.generateViewId());
		container.addView(holder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		String tag = page.getClass().getName();
		Fragment restored = getSupportFragmentManager().findFragmentByTag(tag);
		if (restored != null)
			getSupportFragmentManager().beginTransaction().remove(restored).commitNow();
		getSupportFragmentManager().beginTransaction().add(holder.getId(), page, tag).commitNow();
		return holder;
	}

	/** The form page is left for the list page. */
	protected void onFormPageLeft() {
	}

	/** Stores the document(s) made of the list and the form, sends each for its price and closes the screen. */
	protected abstract void finishDocuments();

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, R.id.finish, Menu.NONE, R.string.send).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.finish) {
			finishDocuments();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
