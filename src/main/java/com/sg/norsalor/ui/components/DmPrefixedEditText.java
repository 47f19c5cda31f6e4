package com.sg.norsalor.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Edit text that shows a fixed prefix (the server address dialogs' "http://" or "https://") before
 * the typed text; the prefix is drawn, not part of the text, and getPrefixText hands it back.
 */
public class DmPrefixedEditText extends AppCompatEditText {

	private String prefix = "";
	private final Paint prefixPaint;
	private final int basePaddingLeft;

	public DmPrefixedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		prefixPaint = new Paint(getPaint());
		prefixPaint.setColor(getCurrentTextColor());
		basePaddingLeft = getPaddingLeft();
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
		setPadding(basePaddingLeft + (int) prefixPaint.measureText(prefix), getPaddingTop(),
				getPaddingRight(), getPaddingBottom());
		invalidate();
	}

	public void setPrefixTextColor(int color) {
		prefixPaint.setColor(color);
		invalidate();
	}

	public String getPrefixText() {
		return prefix;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawText(prefix, basePaddingLeft + getScrollX(), getLineBounds(0, null), prefixPaint);
	}
}
