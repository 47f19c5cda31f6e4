/*
 * Pairs an action type with the view it targets and derives a state from the type once, in the
 * constructor; with no setters, all three values are fixed afterwards.
 */
package com.sg.norsalor.ui.tour.touritem;

import android.view.View;

public class TourItemAction {

    private int state;
    private int type;
    private View view;

    public TourItemAction(int type, View view) {

        state = 1;
        this.type = type;
        this.view = view;
        updateState();
    }

    /**
     * Types 1, 2, 7 and 21 give state 0 and every other type gives 1. For example, types 10, 11
     * and 12 from the survey fragment all give state 1.
     */
    private void updateState() {
        switch (this.type) {
            case 1:
            case 2:
            case 7:
            case 21:
                state = 0;
                break;
            default:
                state = 1;
                break;
        }
    }

    public int getState() {
        return state;
    }

    public View getView() {
        return view;
    }

    public int getType() {
        return type;
    }
}
