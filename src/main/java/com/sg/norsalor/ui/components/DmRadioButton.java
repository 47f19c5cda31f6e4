/*
 * Shrinks a radio button's label until it fits inside the button's bounds, and truncates it with
 * an ellipsis if it is still too tall at the smallest size. Layout callbacks feed the content
 * width and height into resizeText. resizeText measures trial sizes off-screen with
 * measureTextHeight, then applies the chosen pixel size. When text is cut, fullText keeps the
 * untruncated text, so the next resize starts from the whole label. The settingText flag tells
 * onTextChanged to keep fullText when showText swaps in the shortened string.
 */
package com.sg.norsalor.ui.components;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatRadioButton;

public class DmRadioButton extends AppCompatRadioButton {

    /**
     * Floor for the shrink loop, in pixels because the result is applied with COMPLEX_UNIT_PX;
     * zero or less in maxTextSize means no upper cap.
     */
    private float minTextSize = 18;
    private float maxTextSize = 0;
    private float originalTextSize;
    private boolean needsLayout = false;
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;
    private boolean autoSizeText = true;
    /**
     * Untruncated text while an ellipsized version is on screen; null whenever the displayed text
     * is the real text.
     */
    private CharSequence fullText;
    private boolean settingText;

    public DmRadioButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // Captured once, before any resize, because setTextSize later changes getTextSize; every
        // resize starts from this value instead of the current, possibly shrunk, size.
        originalTextSize = getTextSize();
    }

    private int measureTextHeight(CharSequence text, TextPaint textPaint,
                                  int availableWidth, float textSize) {
        // Works on a copy so the trial sizes never touch the paint the view draws with.
        TextPaint paint = new TextPaint(textPaint);
        paint.setTextSize(textSize);
        StaticLayout staticLayout = new StaticLayout(text, paint,
                availableWidth, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier,
                lineSpacingExtra, true);
        return staticLayout.getHeight();
    }

    public void resizeText(int availableWidth, int availableHeight) {
        // Prefers the stored full text so a label that was cut earlier can grow back when more
        // room appears.
        CharSequence original = fullText != null ? fullText : getText();
        CharSequence text = original;
        // Do not resize if the view does not have dimensions or there is no originalTextSize
        // or if no text
        if (text == null || text.length() == 0 || availableHeight <= 0
                || availableWidth <= 0 || originalTextSize == 0) {
            return;
        }

        if (getTransformationMethod() != null) {
            text = getTransformationMethod().getTransformation(text, this);
        }

        TextPaint textPaint = getPaint();
        textPaint.getTextSize();
        float targetTextSize;
        if (maxTextSize > 0) {
            targetTextSize = Math.min(originalTextSize, maxTextSize);
        } else {
            targetTextSize = originalTextSize;
        }
        int textHeight = measureTextHeight(text, textPaint, availableWidth, targetTextSize);
        // Steps down 2 px at a time, clamped at the minimum. Example: original 30, text fits at
        // 24: 30, 28, 26, 24, then stop; if nothing fits, 20 goes to 18 and the loop ends there.
        while (textHeight > availableHeight && targetTextSize > minTextSize) {
            targetTextSize = Math.max(targetTextSize - 2, minTextSize);
            textHeight = measureTextHeight(text, textPaint, availableWidth, targetTextSize);
        }
        if (autoSizeText && targetTextSize == minTextSize
                && textHeight > availableHeight) {
            // Still too tall at the minimum size: cut the text at the last visible line and add an ellipsis
            TextPaint paint = new TextPaint(textPaint);
            paint.setTextSize(targetTextSize);
            StaticLayout staticLayout = new StaticLayout(text, paint,
                    availableWidth, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier,
                    lineSpacingExtra, false);
            if (staticLayout.getLineCount() > 0) {
                // The line under the bottom edge is only partly visible, so the one before it is
                // the last full line; -1 means even the first line does not fit, and the label
                // becomes empty while the original is kept.
                int lastLine = staticLayout.getLineForVertical(availableHeight) - 1;
                if (lastLine < 0) {
                    showText(original, "");
                } else {
                    int start = staticLayout.getLineStart(lastLine);
                    int end = staticLayout.getLineEnd(lastLine);
                    float lineWidth = staticLayout.getLineWidth(lastLine);
                    float ellipseWidth = paint.measureText("...");
                    // Drops trailing characters of the last line one at a time and re-measures,
                    // until that line plus "..." fits the width or the line is empty.
                    while (end > start && availableWidth < lineWidth + ellipseWidth) {
                        // Update lineWidth
                        lineWidth = paint.measureText(text.subSequence(
                                start, --end + 1).toString());
                    }
                    showText(original, text.subSequence(0, end) + "...");
                }
            }

        } else if (fullText != null) {
            showText(null, fullText);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
        setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
        needsLayout = false;
    }

    private void showText(CharSequence full, CharSequence shown) {
        // Raised around setText so onTextChanged does not wipe fullText; fullText is assigned only
        // after setText returns.
        settingText = true;
        setText(shown);
        settingText = false;
        fullText = full;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Any text set from outside replaces the stored full text.
        if (!settingText) {
            fullText = null;
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int left,
                            final int top, final int right, final int bottom) {
        // Resizes only when the bounds moved or onSizeChanged flagged a new size, not on every
        // layout pass.
        if (changed || needsLayout) {
            // Compound padding also covers the radio button drawable, so only the area left for
            // the label is measured.
            int widthLimit = (right - left) - getCompoundPaddingLeft()
                    - getCompoundPaddingRight();
            int heightLimit = (bottom - top) - getCompoundPaddingBottom()
                    - getCompoundPaddingTop();
            resizeText(widthLimit, heightLimit);

        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(final int width, final int height,
                                 final int oldwidth, final int oldheight) {
        if (width != oldwidth || height != oldheight) {
            needsLayout = true;
        }
    }
}
