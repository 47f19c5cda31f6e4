/*
 * A DmEditTextPreference that uses preference_server_address as its dialog layout. It is set after
 * the parent constructor, so it overrides the one from readAttributes, and the context is kept in
 * a field.
 */
package com.sg.norsalor.ui.components.preference;

import android.content.Context;
import android.util.AttributeSet;

import com.sg.norsalor.R;

public class DmServerAddressPreference extends DmEditTextPreference {
	Context context;

	public DmServerAddressPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setDialogLayoutResource(R.layout.preference_server_address);
		this.context = context;
	}

	public DmServerAddressPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.preference_server_address);
		this.context = context;
	}
}
