/*
 * Lists the reminders found for the current place, survey entity and instance whose linked
 * GarlaTo2 schedules an activity matching the entity's status, and ties the execute menu to a hot
 * sale survey handler. loadInstances queries and filters the reminders; initViews installs the
 * handler that onOptionsItemSelected later asks for the completion state. On DONE the shared
 * default helper is finished, the activity closed and the static reference cleared; otherwise a
 * message is shown. Cancelling also closes the host activity.
 */
package com.sg.norsalor.ui.garlato.hotsale;

import app.model2.GarlaTo2;
import app.model2.Reminder;
import app.model2.ScheduledActivity;

import helpers.DialogHelper;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import app.documents.ui.GarlaToListFragment;
import app.documents.ui.SurveyDialogHelper;

import app.survey.HotSaleSurveyHandler;

import java.util.ArrayList;
import java.util.List;

public class CSHotSaleFragment extends GarlaToListFragment {

    @Override
    public int getTitleRes() {
        return 2131889016;
    }

    @Override
    protected List<Reminder> loadInstances() {
        List<Reminder> result = new ArrayList<>();
        List<Reminder> reminders = null;
        // A failed query is reported in a dialog and leaves reminders null, so an empty list is
        // returned.
        try {
            reminders = instanceRepository.queryDocuments(surveyInstance.getPlace(),
                    this.surveyEntity, surveyInstance);
        } catch (BusinessException e) {
            DialogHelper.showExceptionDialog(getActivity(), R.string.err, e);
        }
        if (reminders != null && reminders.size() > 0) {
            for (Reminder reminder : reminders) {
                try {
                    GarlaTo2 survey = instanceRepository.findFirstLine(reminder.getGarlaToId());
                    // A reminder whose GarlaTo2 is missing or has no scheduled activities is
                    // dropped.
                    if (survey != null && survey.getScheduledActivities() != null &&
                            !survey.getScheduledActivities().isEmpty()) {
                        for (ScheduledActivity scheduledActivity : survey.getScheduledActivities()) {
                            // Compares the activity type's string form with the status sort key
                            // ignoring case, e.g. "7" matches a sort key of "7"; break keeps each
                            // reminder to a single entry.
                            if (String.valueOf(scheduledActivity.getActivityType()).equalsIgnoreCase(this.surveyEntity.getStatus().getSortKey())) {
                                result.add(reminder);
                                break;
                            }
                        }
                    }
                } catch (BusinessException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    protected void initViews() {

        // onOptionsItemSelected calls this handler, so it has to be set before the menu is used.
        surveyHelper = new HotSaleSurveyHandler();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Uses the activity's inflater, then forces the execute item visible.
        getActivity().getMenuInflater().inflate(R.menu.cs_order_list_fragment, menu);
        menu.findItem(R.id.menu_cs_order_list_execute).setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Runs whichever item was chosen; "2" and the unexecuted flag are passed straight to the
        // handler.
        if (surveyHelper.getCompletionState(surveyInstance.getPlace().getId(), "2", unexecuted) ==
                SurveyDialogHelper.CompletionState.DONE) {
            SurveyDialogHelper.defaultHelper.onFinish();
            getActivity().finish();
            // Cleared only after onFinish has used it, since clearing first would leave onFinish
            // to be called on null.
            SurveyDialogHelper.defaultHelper = null;
        } else {
            DialogHelper.showSimpleMessageDialog(getActivity(),
                    2131886894,
                    unexecuted ? getString(R.string.dialog_cs_order_unexecuted_invoice) :
                            getString(R.string.dialog_cs_order_iexecuted_invoice));

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCancel() {
        super.onCancel();
        // Runs after the base handling, so cancelling closes the whole screen.
        getActivity().finish();

    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }
}
