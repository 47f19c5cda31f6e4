package com.sg.norsalor.ui.tour;

import android.os.Bundle;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseActivity;

/**
 * The tour screen: hosts the tour's fragment (its customers and actions). Screens reached from a
 * tour come back to it with CLEAR_TOP.
 */
public class TourActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_tour, true);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.tour_container, new TourFragment())
                    .commit();
        }
    }
}
