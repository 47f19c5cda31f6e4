/*
 * Text view that can pass every setText through AppUtils formatting, chosen by two boolean XML
 * attributes, uppercase and currency. Null text is passed through unchanged. When uppercase is
 * set, currency has no effect.
 */
package com.sg.norsalor.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.attrs.AttrIds;

import app.util.AppUtils;

public class DmTextView extends AppCompatTextView {

    private boolean uppercase;
    private boolean currency;

    public DmTextView(final Context context) {
        super(context);
    }

    /**
     * Affects only later setText calls; the text already shown is not reformatted.
     */
    public void setCurrency(final boolean currency) {
        this.currency = currency;
    }

    @Override
    public void setText(CharSequence text, final BufferType type) {

        String value = (text == null) ? null : text.toString();
        if (uppercase)
            value = AppUtils.formatPlainDecimal(value);
        else if (currency)
			value = AppUtils.formatDecimal(value);
        text = (text == null) ? text : value;
        super.setText(text, type);
    }

    public DmTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs,
                AttrIds.DM_TEXT_VIEW);
        // Attributes are read by index within AttrIds.DM_TEXT_VIEW: index 1 is uppercase, index 0
        // is currency.
        uppercase = a.getBoolean(1, false);
		currency = a.getBoolean(0, false);
        a.recycle();
        // The parent constructor applied the XML text before the flags were read, so it is set
        // again to be formatted.
        if (uppercase || currency)
            setText(getText());
    }
}
