/*
 * Provides the shared behaviour of the survey screens: onCreate applies the current theme,
 * inflates the layout a subclass names through getLayoutResId and registers a home key watcher. A
 * home key press calls the listener's onSubmit if one is set, drops the watcher and finishes. Back
 * calls onCancel instead of the default back handling when a listener is set, and then resets
 * Unavailability. Once the toolbar is ready, the lazily built Guide shows a hint on the add menu
 * item, and onDestroy releases any watcher still held.
 */
package com.sg.norsalor.ui.garlato;

import android.os.Bundle;
import android.view.View;

import com.sg.norsalor.R;
import com.sg.norsalor.guide.Guide;
import com.sg.norsalor.ui.base.BaseActivity;

import app.documents.ui.GuideProvider;
import app.documents.ui.SurveyCallback;
import documents.Unavailability;
import app.ui.helpers.HomeKeyWatcher;
import showcase.GuideConfig;
import showcase.GuideHelper;
import app.dratano.list.ThemeManager;
import presence.PresenceDurations;

public abstract class BaseGarlaToActivity extends BaseActivity implements GuideProvider {
    /**
     * Built on first use by getGuide and reused by every later call, including the toolbar hint.
     */
    private Guide guide;

    private HomeKeyWatcher homeKeyWatcher;

    /**
     * Set through setListener; while it is null a home press only finishes and back uses the
     * default handling.
     */
    protected SurveyCallback listener;

    public void setListener(SurveyCallback listener) {
        this.listener = listener;
    }

    protected abstract int getLayoutResId();

    @Override
    public void onToolbarChildrenReady() {
        super.onToolbarChildrenReady();
        // When the lookup returns null the hint sequence is not shown.
        View view = findCachedView(R.id.menu_add_CS_Activity);
        if (view != null) {
            Guide guide = getGuide();
            GuideHelper.showSequence(guide, view, R.string.texts_add_CS_Activity,
                    new GuideConfig.Builder()
                            .setPosition(2)
                            .setShape(0)
                            .build()
            );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentLayout so the inflated views pick it up.
        setTheme(ThemeManager.currentTheme().getResource());
        setContentLayout(getLayoutResId(), true);
        homeKeyWatcher = new HomeKeyWatcher(this);
        homeKeyWatcher.setListener(new HomeKeyWatcher.HomeKeyListener() {
            @Override
            public void onHomeKeyPressed() {
                if (listener != null) {
                    listener.onSubmit();
                }
                // Unregistering and nulling here leaves nothing for onDestroy to release, since it
                // checks for null.
                homeKeyWatcher.unregister();
                homeKeyWatcher = null;
                finish();
            }

            @Override
            public void onRecentAppsPressed() {

            }
        });
        homeKeyWatcher.register();
    }

    /** The survey left ends an arrival recorded at its customer's visit, whether or not it was answered. */
    @Override
    protected void onDestroy() {
        if (homeKeyWatcher != null) {
            homeKeyWatcher.unregister();
            homeKeyWatcher = null;
        }
        // isFinishing excludes a destroy done only to recreate the activity; a missing customerId
        // extra passes -1.
        if (isFinishing())
            PresenceDurations.endArrival(getIntent().getLongExtra("customerId", -1L));
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (listener != null) {
            listener.onCancel();
        } else {
            super.onBackPressed();
        }
        // The reset runs after either branch.
        Unavailability.INSTANCE.reset();
    }

    @Override
    public Guide getGuide(){
        if (guide == null){
            // Created with this activity and the sequence name, so the hint state is tied to that
            // name.
            guide = new Guide(this, "customer survey activity sequence", 2);
        }
        return guide;
    }

}
