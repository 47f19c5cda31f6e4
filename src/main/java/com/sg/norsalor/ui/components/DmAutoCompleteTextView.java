/*
 * An auto-complete field that converts digits to English and delays filtering, and that shows a
 * clear icon on the left while it is enabled and not empty. A watcher added in the constructor
 * refreshes the icon after each edit, and a tap inside the icon's area schedules empty text. Each
 * Handler removes its pending message (100 or 101) before it sends a new one, so only the last
 * request within the delay takes effect. Watchers added from outside are tracked so that
 * removeCustomWatchers can remove them in one call.
 */
package com.sg.norsalor.ui.components;

import app.util.AppUtils;
import app.ui.numeric.AutoCompleteItem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.sg.norsalor.R;

import java.util.ArrayList;

public class DmAutoCompleteTextView extends AppCompatAutoCompleteTextView {

	private class ClearTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			refreshClearButton(DmAutoCompleteTextView.this);
		}
	}

	private class ClearTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				int x = (int) event.getX();
				int left = getPaddingLeft();
				// The hit area runs from the left padding to the left padding plus the icon's
				// width, in view coordinates. With a padding of 10 and a width of 24, x values
				// from 10 to 34 clear the text.
				int right = left + getClearDrawable(DmAutoCompleteTextView.this).getIntrinsicWidth();
				if (x >= left && x <= right) {
					scheduleSetText(DmAutoCompleteTextView.this, "");
				}
			}
			// Returning false lets the normal touch handling, such as cursor placement and focus,
			// still run.
			return false;
		}
	}

	/**
	 * Delay in milliseconds. Filtering runs after the full delay and the scheduled clear after
	 * half of it: 1000 gives 500.
	 */
	private int autoCompleteDelay = 1000;
	private TextWatcher clearWatcher = new ClearTextWatcher();
	private OnTouchListener clearTouchListener = new ClearTouchListener();
	private final Drawable clearDrawable = getResources().getDrawable(R.drawable.ic_clear);
	private boolean clearVisible = false;
	private ArrayList<TextWatcher> watchers;

	public DmAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The clear watcher is added through super, so it never enters the watchers list and
		// removeCustomWatchers cannot remove it.
		super.addTextChangedListener(clearWatcher);
	}

	static Drawable getClearDrawable(DmAutoCompleteTextView me) {
		return me.clearDrawable;
	}

	static void scheduleSetText(DmAutoCompleteTextView me, String text) {
		me.scheduleText(text);
	}

	static void refreshClearButton(DmAutoCompleteTextView me) {
		me.updateClearButton();
	}

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that constructs the view.
	 */
	private final Handler filterHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Calls the superclass filtering directly so that the override below does not
			// reschedule it.
			DmAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
		}
	};

	private final Handler textHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setText((String) msg.obj);
		}
	};

	private void scheduleText(String text) {
		textHandler.removeMessages(101);
		// Uses integer division, so a delay of 1 gives 0 ms.
		textHandler.sendMessageDelayed(textHandler.obtainMessage(101, text), autoCompleteDelay / 2);
	}

	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		filterHandler.removeMessages(100);
		// Digits are converted before the delay, so the delayed filter runs on the converted text.
		final String filterText = AppUtils.toEnglishDigits(text.toString());
		filterHandler.sendMessageDelayed(filterHandler.obtainMessage(100, filterText), autoCompleteDelay);
	}

	@Override
	protected CharSequence convertSelectionToString(Object selectedItem) {
		// Every adapter item must be an AutoCompleteItem; any other type fails this cast.
		AutoCompleteItem item = ((AutoCompleteItem) selectedItem);
		return item.getAutoCompleteText();
	}

	private void updateClearButton() {
		// The icon is added only on the transition to visible. Once it is shown, any call where
		// the field is disabled or empty hides it again.
		if (isEnabled() && !clearVisible && !getText().toString().isEmpty()) {
			clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
			// Passes null for the other three sides, so the field holds no other compound drawable
			// while the icon is shown, and hiding the icon clears them all.
			setCompoundDrawables(clearDrawable, null, null, null);
			setOnTouchListener(clearTouchListener);
			clearVisible = true;
		} else if (clearVisible && (!isEnabled() || getText().toString().isEmpty())) {
			setCompoundDrawables(null, null, null, null);
			setOnTouchListener(null);
			clearVisible = false;
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The icon depends on isEnabled, so it is re-evaluated whenever the enabled state changes.
		updateClearButton();
	}

	@Override
	public void addTextChangedListener(TextWatcher watcher) {
		if (watchers == null) {
			watchers = new ArrayList<TextWatcher>();
		}
		watchers.add(watcher);
		super.addTextChangedListener(watcher);
	}

	@Override
	public void removeTextChangedListener(TextWatcher watcher) {
		if (watchers != null) {
			// Removes only the first matching entry. A watcher added twice is tracked twice.
			int i = watchers.indexOf(watcher);
			if (i >= 0) {
				watchers.remove(i);
			}
		}
		super.removeTextChangedListener(watcher);
	}

	// Removes every added watcher except those of inner classes named MyWatcher
	public void removeCustomWatchers() {
		if (watchers != null && !watchers.isEmpty()) {
			// Iterates over a copy because removeTextChangedListener changes the watchers list.
			for (TextWatcher temp : new ArrayList<TextWatcher>(watchers)) {
				if (!temp.getClass().getName().contains("$MyWatcher"))
					removeTextChangedListener(temp);
			}
		}
	}

	public void setAutoCompleteDelay(int delay) {
		// Only affects messages sent after this call. Messages already queued keep their old
		// delay.
		autoCompleteDelay = delay;
	}
}
