/*
 * Hosts the questionnaire layout under the current theme and watches the home key, calling the
 * listener's onSubmit when set, then unregistering and finishing on a home press. Back is not
 * passed on to the default handling: it fetches the repository, reads the entity id and mode from
 * the launching intent, looks up the summary record and returns them in a RESULT_CANCELED result
 * before finishing.
 */
package com.sg.norsalor.ui.garlato;

import android.content.Intent;
import android.os.Bundle;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.base.BaseActivity;

import app.documents.ui.SurveyCallback;
import helpers.DialogHelper;
import app.ui.helpers.HomeKeyWatcher;
import app.model2.VisibilityRecord;
import app.sales.ServiceLocator;
import app.service.DocumentRepository;
import app.dratano.list.ThemeManager;

public class GarlaToQuestionnaireActivity extends BaseActivity {

    VisibilityRecord csInstance;
    Long csInstanceEntityId;
    /**
     * Assigned only in onBackPressed, just before loadCsInstance needs it.
     */
    DocumentRepository service;
    protected SurveyCallback listener;
    private HomeKeyWatcher homeKeyWatcher;
    boolean isNewMode;

    private void loadCsInstance() {

        // Missing extras give 0 for the entity id and true for new mode.
        csInstanceEntityId = getIntent().getLongExtra("csInstanceEntityId", 0L);
        isNewMode = getIntent().getBooleanExtra("IS_NEW_MODE", true);
        try {
            csInstance = service.findSummary(csInstanceEntityId);
        } catch (BusinessException e) {
            // On failure csInstance keeps its previous value, which is null on the first back
            // press.
            DialogHelper.showErrorDialog(this, R.string.error_unsupported,
                    R.string.error_unsupported_details);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ThemeManager.currentTheme().getResource());
        setContentLayout(R.layout.activity_customer_survey_questionnaire, true);
        homeKeyWatcher = new HomeKeyWatcher(this);
        homeKeyWatcher.setListener(new HomeKeyWatcher.HomeKeyListener() {
            @Override
            public void onHomeKeyPressed() {
                // Unregistering and nulling before finish leaves onDestroy no watcher to release.
                if (listener != null) {
                    listener.onSubmit();
                }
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

    @Override
    protected void onDestroy() {
        if (homeKeyWatcher != null) {
            homeKeyWatcher.unregister();
            homeKeyWatcher = null;
        }
        super.onDestroy();
    }

    @Override
    public int getTitleRes() {
        return R.string.title_customer_survey_questionnaire;
    }

    @Override
    public void onBackPressed() {
        service = ServiceLocator.getDocumentRepository();
        loadCsInstance();
        Intent results = new Intent();
        // If loading failed and left csInstance null, the result carries no instance id.
        if (csInstance != null)
            results.putExtra("csInstanceId", csInstance.getSrvPk());
        results.putExtra("csInstanceEntityId", csInstanceEntityId);
        results.putExtra("IS_NEW_MODE", isNewMode);
        // The caller gets the ids and mode as extras of a cancel result, not of RESULT_OK.
        setResult(RESULT_CANCELED, results);
        finish();
    }
}
