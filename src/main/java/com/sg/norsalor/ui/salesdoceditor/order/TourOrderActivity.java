/*
 * Tour version of OrderActivity: after the base creation it selects spinner position 1 and
 * disables the spinner, fixing that choice.
 */
package com.sg.norsalor.ui.salesdoceditor.order;

import android.os.Bundle;

public class TourOrderActivity extends OrderActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spinner.setSelection(1);
        spinner.setEnabled(false);
    }

    @Override
    public int getLayoutResId() {
        return 2131889017;
    }

}
