/*
 * An EditTextPreference whose settings row uses the titled_preference layout and whose dialog uses
 * a password edit-text layout. Every constructor applies both layouts, and each bind right-aligns
 * the row's title.
 */
package com.sg.norsalor.ui.components.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceViewHolder;

import com.sg.norsalor.R;

public class DmChangePasswordPreference extends EditTextPreference {
	public DmChangePasswordPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	private void initLayout() {
		setLayoutResource(R.layout.titled_preference);
		setDialogLayoutResource(R.layout.preference_edit_text_dialog_password);
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
		// The row layout must contain a TextView with android.R.id.title. Gravity is set after the
		// superclass bind has filled in the title text, and it is set again on every rebind.
		TextView textView = (TextView) holder.findViewById(android.R.id.title);
		textView.setGravity(Gravity.RIGHT);
	}

	public DmChangePasswordPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}

	public DmChangePasswordPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		initLayout();
	}
}
