/*
 * An edit text that converts typed digits to English through an input filter and, when the
 * numeric_filter attribute is set, also applies a DecimalInputFilter. With an input type of
 * exactly number plus decimal, setText formats the value with formatPlainDecimal before showing
 * it. Gaining focus moves the cursor to the end of non-empty text, and setError only sets the
 * given icon, ignoring the message. The attribute constructor reads the BaseEditText styleable,
 * while the context-only constructor installs just the digit filter.
 */
package com.sg.norsalor.ui.components;

import app.util.AppUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.sg.norsalor.R;

import app.ui.base.DecimalInputFilter;

public class DmEditText extends AppCompatEditText {

	private boolean keepCursorAtEnd = false;
	private boolean useNumericFilter;
	private int integerDigits;
	private int decimalDigits;

	public DmEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BaseEditText);
		integerDigits = a.getInt(R.styleable.BaseEditText_max_integer_digits, 0);
		decimalDigits = a.getInt(R.styleable.BaseEditText_max_decimal_digits, 0);
		useNumericFilter = a.getBoolean(R.styleable.BaseEditText_numeric_filter, false);
		a.recycle();

		DecimalInputFilter numericFilter = null;

		if (useNumericFilter) {
			// The digit limits are used only when both are non-zero. With 5 integer digits and 0
			// decimal digits, the default DecimalInputFilter is used instead.
			if (integerDigits != 0 && decimalDigits != 0) {
				numericFilter = new DecimalInputFilter(integerDigits, decimalDigits);
			} else {
				numericFilter = new DecimalInputFilter();
			}
		}
		final InputFilter textFilter = getDefaultInputText();
		if (numericFilter != null) {
			// setFilters replaces the whole filter array of the view with these filters.
			setFilters(new InputFilter[]{textFilter, numericFilter});
		} else {
			setFilters(new InputFilter[]{textFilter});
		}
	}

	private static CharSequence filterInput(
			CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		char[] old = new char[end - start];
		TextUtils.getChars(source, start, end, old, 0);

		String a = new String(old);
		a = AppUtils.toEnglishDigits(a.toString());

		if (source instanceof Spanned) {
			SpannableString sp = new SpannableString(a);
			TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);
			return sp;
		} else {
			return a;
		}
	}

	private InputFilter getDefaultInputText() {
		return (source, start, end, dest, dstart, dend) -> filterInput(source, start, end, dest, dstart, dend);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);

		if (focused && !getText().toString().isEmpty() && getText().toString().length() > 0) {
			// On gaining focus with non-empty text, the cursor moves to the end.
			setSelection(getText().length());
		}

	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
		if (keepCursorAtEnd)
			setSelection(length());
	}

	@Override
	public void setError(CharSequence error, Drawable icon) {
		// The error text is ignored, and the icon is set as the left drawable. A null icon clears
		// all compound drawables.
		setCompoundDrawables(icon, null, null, null);
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		String stringVal = text == null ? null : text.toString();
		// This is an exact comparison, so an input type with any further flag, such as signed,
		// skips the formatting.
		if (getInputType() == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)) {
			stringVal = AppUtils.formatPlainDecimal(stringVal);
		}
		// Null text is passed on unchanged, whatever the formatter returns for it. Non-null text
		// is passed as a plain String, so any spans it had are dropped.
		super.setText(text != null ? stringVal : text, type);
	}

	public DmEditText(Context context) {
		super(context);
		// Without attributes there is no numeric filter, only the digit conversion.
		setFilters(new InputFilter[]{getDefaultInputText()});
	}
}
