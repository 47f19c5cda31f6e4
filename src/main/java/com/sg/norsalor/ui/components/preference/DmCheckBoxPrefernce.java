/*
 * A CheckBoxPreference that swaps in the titled_preference row layout. Each of the three
 * constructors sets it right after the matching superclass constructor, so checkbox behaviour
 * itself is left to the superclass.
 */
package com.sg.norsalor.ui.components.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;

import com.sg.norsalor.R;

public class DmCheckBoxPrefernce extends CheckBoxPreference {
	public DmCheckBoxPrefernce(Context context) {
		super(context);
		setLayoutResource(R.layout.titled_preference);
	}

	public DmCheckBoxPrefernce(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.titled_preference);
	}

	public DmCheckBoxPrefernce(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutResource(R.layout.titled_preference);
	}
}
