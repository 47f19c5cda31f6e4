package com.sg.norsalor.ui.components;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Check boxes with a third, undecided state, for a group header whose rows are only partly
 * checked.
 */
public final class IndeterminateCheckBox {

    private IndeterminateCheckBox() {
    }

    /** Checked (true), unchecked (false) or undecided (null); an undecided box shows unchecked. */
    public static class DmIndeterminateCheckBox extends DmCheckBox {

        private Boolean state;

        public DmIndeterminateCheckBox(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setState(Boolean state) {
            super.setChecked(Boolean.TRUE.equals(state));
            this.state = state;
        }

        public Boolean getState() {
            return state;
        }

        @Override
        public void setChecked(boolean checked) {
            super.setChecked(checked);
            state = checked;
        }
    }
}
