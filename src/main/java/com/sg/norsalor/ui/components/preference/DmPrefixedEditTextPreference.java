/*
 * A DmEditTextPreference that uses preference_prefixed_edittext as its dialog layout. It is set
 * after the parent constructor, so it replaces the dialog layout chosen in readAttributes, and the
 * context is kept in a field.
 */
package com.sg.norsalor.ui.components.preference;

import android.content.Context;
import android.util.AttributeSet;

import com.sg.norsalor.R;

public class DmPrefixedEditTextPreference extends DmEditTextPreference {
	Context context;

	public DmPrefixedEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setDialogLayoutResource(R.layout.preference_prefixed_edittext);
		this.context = context;
	}

	public DmPrefixedEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.preference_prefixed_edittext);
		this.context = context;
	}
}
