/*
 * An EditTextPreference that reads three extra XML attributes (input type, prefix and format type)
 * through AttrIds.editTextPreferenceAttrs and exposes them through getters for whatever code
 * builds its dialog. Each constructor calls readAttributes after the superclass constructor, so
 * the titled_preference row and preference_title_edittext dialog layouts set there can still be
 * replaced by subclass constructors. An optional ViewCreatedListener is handed the row's root view
 * on every bind.
 */
package com.sg.norsalor.ui.components.preference;

import ui.preference.dialogs.ViewCreatedListener;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceViewHolder;

import app.attrs.AttrIds;

import com.sg.norsalor.R;

public class DmEditTextPreference extends EditTextPreference {
	private int formatType;
	private int inputType;
	private String prefix;

	private ViewCreatedListener viewCreatedListener;

	public DmEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.editTextPreferenceAttrs);
		// The indexes are positions in editTextPreferenceAttrs: 2 is the format type (3 when
		// absent), 1 is the prefix (null when absent) and 0 is the input type (TYPE_CLASS_TEXT
		// when absent).
		formatType = a.getInt(2, 3);
		prefix = a.getString(1);
		inputType = a.getInt(0, InputType.TYPE_CLASS_TEXT);
		// The TypedArray is recycled only after all three values are copied into fields; it must
		// not be read after this.
		a.recycle();
		setLayoutResource(R.layout.titled_preference);
		setDialogLayoutResource(R.layout.preference_title_edittext);
	}

	public int getInputType() {
		return inputType;
	}

	public String getPrefix() {
		return prefix;
	}

	public int getFormatType() {
		return formatType;
	}

	public void setViewCreatedListener(ViewCreatedListener viewCreatedListener) {
		this.viewCreatedListener = viewCreatedListener;
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
		// Runs on every bind, so the listener may be called many times as rows are rebound. With
		// no listener set, binding behaves like the superclass.
		if (viewCreatedListener != null)
			viewCreatedListener.viewCreated(holder.itemView);

	}

	public DmEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	public DmEditTextPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		readAttributes(context, attrs);
	}
}
