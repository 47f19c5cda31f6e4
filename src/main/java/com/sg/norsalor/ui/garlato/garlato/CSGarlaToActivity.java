/*
 * Overrides BaseGarlaToActivity to supply this screen's title string and an empty
 * fragment-container layout.
 */
package com.sg.norsalor.ui.garlato.garlato;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.garlato.BaseGarlaToActivity;

public class CSGarlaToActivity extends BaseGarlaToActivity {

    @Override
    public int getTitleRes() {

        return R.string.garlato_entity_title;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_empty_fragment_container;
    }
}
