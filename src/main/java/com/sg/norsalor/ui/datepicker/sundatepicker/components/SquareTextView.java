/*
 * A text view that is always laid out square and that exposes a checked flag as the standard
 * checked drawable state, so state-list drawables can react to it.
 */
package com.sg.norsalor.ui.datepicker.sundatepicker.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatTextView;

public class SquareTextView extends AppCompatTextView implements Checkable {
    private boolean checked = false;

    public SquareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    private static final int[] CHECKED_STATE = {
            android.R.attr.state_checked
    };

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asking for one extra slot leaves a free entry for state_checked to be merged into the
        // returned array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            View.mergeDrawableStates(drawableState, CHECKED_STATE);
        }
        return drawableState;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the larger measured side for both, e.g. 80 by 40 becomes 80 by 80.
        final int d = Math.max(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(d, d);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // Makes onCreateDrawableState run again so the drawables pick up the new flag.
        refreshDrawableState();
    }

    @Override
    public void toggle() {
        checked = !checked;
        refreshDrawableState();
    }
}
