/*
 * Hosts the group entity survey list layout under the current theme and watches the home key: a
 * home press calls the listener's onSubmit when set, unregisters the watcher and finishes. Back
 * unregisters the watcher first, then calls onCancel on the listener or falls back to the default
 * back handling, and onDestroy releases the watcher if it is still registered.
 */
package com.sg.norsalor.ui.garlato;

import android.os.Bundle;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseActivity;

import app.documents.ui.SurveyCallback;
import app.ui.helpers.HomeKeyWatcher;
import app.dratano.list.ThemeManager;

public class CSGroupEntityListActivity extends BaseActivity {
    protected HomeKeyWatcher guideHelper;
    protected SurveyCallback listener;

    public void setListener(SurveyCallback listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ThemeManager.currentTheme().getResource());
        setContentLayout(R.layout.activity_customer_survey_by_group_entity, true);
        guideHelper = new HomeKeyWatcher(this);
        guideHelper.setListener(new HomeKeyWatcher.HomeKeyListener() {
            @Override
            public void onHomeKeyPressed() {
                if (listener != null) {
                    listener.onSubmit();
                }
                // Unregistering and nulling here lets onDestroy and onBackPressed skip the
                // watcher, as both check for null.
                guideHelper.unregister();
                guideHelper = null;
                finish();
            }

            @Override
            public void onRecentAppsPressed() {

            }
        });
        guideHelper.register();
    }

    @Override
    public void onBackPressed() {
        // Dropping the watcher before cancelling means a home press after back no longer triggers
        // onSubmit.
        if (guideHelper != null) {
            guideHelper.unregister();
            guideHelper = null;
        }
        if (listener != null) {
            listener.onCancel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (guideHelper != null) {
            guideHelper.unregister();
            guideHelper = null;
        }
        super.onDestroy();
    }

    @Override
    public int getTitleRes() {
        return R.string.title_customer_survey_by_group_entity;
    }
}
