/*
 * A plain Preference whose row uses the titled_preference layout. Each of the three constructors
 * sets it after delegating to the matching superclass constructor, so instances created from XML
 * and from code share the same row.
 */
package com.sg.norsalor.ui.components.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import com.sg.norsalor.R;

public class DmPreference extends Preference {
	public DmPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setLayoutResource(R.layout.titled_preference);
	}

	public DmPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.titled_preference);
	}

	public DmPreference(Context context) {
		super(context);
		setLayoutResource(R.layout.titled_preference);
	}
}
