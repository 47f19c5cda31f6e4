/*
 * An edit text for currency amounts. Its input filters convert digits to English, cap the length
 * at 19 and apply CurrencyInputFilter with the current precision, and a watcher reformats the
 * whole text after every edit. The watcher removes itself around its own setText call, so that its
 * change does not trigger it again, then adds itself back. getCurrencyText returns the text
 * reduced to digits and dots.
 */
package com.sg.norsalor.ui.components;

import app.util.AppUtils;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import app.ui.base.CurrencyInputFilter;

public class DmCurrencyEditText extends AppCompatEditText {

	private boolean keepCursorAtEnd = false;
	private int precision = 0;
	private TextWatcher formatWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			DmCurrencyEditText.this.removeTextChangedListener(formatWatcher);
			try {
				String value = stripToDigits(s);
				value = AppUtils.formatDecimalWithScale(value, precision);
				// If the user's text ends in '.' and the formatted value does not, the dot is
				// appended so that decimals can still be typed after it. This applies only when
				// the precision is not zero.
				if (precision != 0 && s.charAt(s.length() - 1) == '.' && value.charAt(value.length() - 1) != '.')
					value = value + ".";

				setText(value);
				// The cursor moves to the end after every reformat.
				setSelection(value.length());
			} catch (NumberFormatException e) {
				// Text that cannot be parsed clears the field. Any other exception is printed and
				// the text stays as it was. In both cases the watcher is added back below.
				setText(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			DmCurrencyEditText.this.addTextChangedListener(formatWatcher);
		}
	};

	private void init() {
		setFilters(getRequiredFilters());
		addTextChangedListener(formatWatcher);
		setKeepCursorAtEnd(keepCursorAtEnd);
	}

	public DmCurrencyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private static CharSequence filterCurrency(
			CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		// Only the inserted range, from start to end of the source, is copied and converted.
		char[] old = new char[end - start];
		TextUtils.getChars(source, start, end, old, 0);

		String a = new String(old);
		a = AppUtils.toEnglishDigits(a.toString());

		if (source instanceof Spanned) {
			SpannableString sp = new SpannableString(a);
			// When the source carries spans, they are copied onto the converted text.
			TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);
			return sp;
		} else {
			return a;
		}
	}

	private InputFilter[] getRequiredFilters() {
		return new InputFilter[]{
				(source, start, end, dest, dstart, dend) -> filterCurrency(source, start, end, dest, dstart, dend),
				new InputFilter.LengthFilter(19),
				new CurrencyInputFilter(precision)};
	}

	protected String stripToDigits(Editable s) {
		StringBuilder builder = new StringBuilder(AppUtils.toEnglishDigits(s.toString()));
		int i = 0;
		while (i < builder.length()) {
			final String ch = String.valueOf(builder.charAt(i));
			// Keeps only 0–9 and '.'. The index moves forward only when a character is kept,
			// because a deletion shifts the rest left. For example, "1,234.5" becomes "1234.5".
			if (!"0123456789.".contains(ch))
				builder.deleteCharAt(i);
			else
				i++;
		}
		return builder.toString();
	}

	public void setKeepCursorAtEnd(boolean keepCursorAtEnd) {
		this.keepCursorAtEnd = keepCursorAtEnd;
	}

	public String getCurrencyText() {
		return stripToDigits(getText());
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
		// While this is enabled, every selection change is forced back to the end of the text.
		if (keepCursorAtEnd)
			setSelection(length());
	}

	public void setCurrencyPrecision(int precision) {
		this.precision = precision;
		// The filters are rebuilt because CurrencyInputFilter receives the precision when it is
		// created.
		setFilters(getRequiredFilters());
	}

}
