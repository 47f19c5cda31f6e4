/*
 * Shows the tour statistics report layout in the current theme. The menu adds an orientation-lock
 * toggle, and every other item is passed to BaseActivity.
 */
package com.sg.norsalor.ui.tour.statistics;

import app.dratano.list.ThemeManager;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseActivity;

public class TourStatisticsReportActivity extends BaseActivity {
    @Override
    public int getTitleRes() {
        return R.string.APP_NAME_TOUR_STATISTICS;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentLayout so that the layout inflates with the current
        // theme's attributes.
        setTheme(ThemeManager.currentTheme().getResource());
        setContentLayout(R.layout.activity_statistics_report, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tour_statistics, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the orientation item is handled here and reported as consumed; every other id falls
        // through to the base class.
        if (id == R.id.action_orientation) {
            toggleOrientationLock();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
