/*
 * A list fragment that opens surveys through GarlaToLauncher and shows only reminders whose survey
 * has no entity groups and is active. On cancel, it removes every item whose status code is "4"
 * and which containsInstance does not report. Once the survey instance has no reminders left, it
 * also deletes the assignment whose status code matches getSurveyTypeCode. The activity then
 * finishes, whatever the outcome.
 */
package com.sg.norsalor.ui.garlato.garlato;

import app.model2.Assignment2;
import app.model2.GarlaTo2;
import app.model2.Reminder;

import app.sales.ServiceLocator;
import app.ui.helpers.UiHelper;

import android.os.Bundle;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import app.documents.ui.GarlaToListFragment;

import ui.survey.GarlaToLauncher;

import java.util.ArrayList;
import java.util.List;

public class CSGarlaToFragment extends GarlaToListFragment {

    @Override
    public int getTitleRes() {
        return R.string.garlato_entity_title;
    }


    @Override
    protected void initViews() {
        this.surveyHelper = new GarlaToLauncher();
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
    }

    // Keeps only instances whose survey has no child surveys and is active.
    @Override
    protected List<Reminder> loadInstances() {
        List<Reminder> instances = new ArrayList<>();
        List<Reminder> events = null;
        try {
            // If the query fails, an error dialog is shown and the method returns an empty list.
            events = this.instanceRepository.queryDocuments(this.surveyInstance.getPlace(),
                    null, this.surveyInstance);
        } catch (BusinessException e1) {
            UiHelper.showExceptionDialog(getActivity(), R.string.err, e1);
        }

        if (events != null && events.size() > 0) {
            for (Reminder instance : events) {
                GarlaTo2 surveyDocument = null;
                try {
                    surveyDocument = this.instanceRepository.findFirstLine(instance
                            .getGarlaToId());

                    // An empty entity group list counts the same as no entity groups at all.
                    if (surveyDocument.getEntityGroups() != null && surveyDocument.getEntityGroups().size() != 0) {
                        continue;
                    }

                    if (!surveyDocument.isActive()) {
                        continue;
                    }

                    instances.add(instance);
                } catch (BusinessException e) {
                    // A reminder whose survey cannot be loaded is skipped; the others are still checked.
                    continue;
                }
            }
        }

        return instances;
    }

    @Override
    public void onCancel() {
        Long assignId = null;
        // If several assignments match, the last one wins; if none match, assignId stays null and
        // no activity is deleted.
        for (Assignment2 assignment : this.surveyInstance.getSegments()) {
            if (assignment.getStatus().getCode()
                    .equalsIgnoreCase(getSurveyTypeCode())) {
                assignId = assignment.getId();
            }
        }
        for (Reminder instance : this.items) {
            // Status codes are compared as strings, ignoring case.
            if (instance.getStatus().getCode().equalsIgnoreCase(String.valueOf(4))) {
                if (!containsInstance(instance)) {
                    try {
                        this.instanceRepository.removeDocument(instance.getId());
                        // The list is read again after each removal, so the activity is deleted
                        // only once the last reminder is gone.
                        List<Reminder> deliverytReminders = this.instanceRepository.listDocuments(this.surveyInstance.getId());
                        if ((deliverytReminders == null || deliverytReminders.isEmpty()) && assignId != null) {
                            ServiceLocator.getSurveyService().deleteActivity(assignId);
                        }
                    } catch (BusinessException e) {
                        // A failure shows a dialog for that item, and the loop goes on with the
                        // remaining items.
                        UiHelper.showErrorDialog(getActivity(),
                                R.string.error_survey_cancel_title,
                                R.string.error_mandatory_cancel_desc);
                    }
                }
            }
        }

        // The activity finishes even if some removals failed.
        getActivity().finish();

    }


    /**
     * onCancel compares assignment status codes against this value, ignoring case; subclasses can
     * return another code.
     */
    protected String getSurveyTypeCode() {
        return "7";
    }
}
