/*
 * A check box that, when inflated with attributes, replaces its typeface with the dghazi_regular
 * font resource loaded through ResourcesCompat.
 */
package com.sg.norsalor.ui.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.res.ResourcesCompat;

import com.sg.norsalor.R;

public class DmCheckBox extends AppCompatCheckBox {

	public DmCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		final Typeface iranSansFont = ResourcesCompat.getFont(context, R.font.dghazi_regular);
		setTypeface(iranSansFont);
	}
}
