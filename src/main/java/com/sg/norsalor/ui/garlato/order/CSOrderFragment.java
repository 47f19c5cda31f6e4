/*
 * Lists the reminders found for the current place, survey entity and instance whose linked
 * GarlaTo2 schedules an activity matching the entity's status, and ties the execute menu to the
 * order dialogs helper. loadInstances queries and filters the reminders; initViews installs the
 * helper that onOptionsItemSelected later asks for the completion state. On DONE the shared
 * default helper is finished, the activity closed and the static reference cleared; otherwise a
 * message chosen by the unexecuted flag is shown. Cancelling also closes the host activity.
 */
package com.sg.norsalor.ui.garlato.order;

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

import app.garlato.orderdialog.CSOrderDialogs;

import java.util.ArrayList;
import java.util.List;

public class CSOrderFragment extends GarlaToListFragment {

    @Override
    public int getTitleRes() {
        return 2131889016;
    }

    @Override
    protected List<Reminder> loadInstances() {
        List<Reminder> result = new ArrayList<>();
        List<Reminder> reminders = null;
        // A failed lookup is reported and leaves reminders null, which gives an empty result.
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
                    // A reminder whose GarlaTo2 is missing or has no scheduled activities is left
                    // out.
                    if (survey != null && survey.getScheduledActivities() != null && !survey.getScheduledActivities().isEmpty()) {
                        for (ScheduledActivity scheduledActivity : survey.getScheduledActivities()) {
                            // Keeps the reminder when the activity type's string form equals the
                            // status sort key ignoring case, e.g. "2" matches "2"; break adds it
                            // only once.
                            if (String.valueOf(scheduledActivity.getActivityType()).equalsIgnoreCase(this.surveyEntity.getStatus().getSortKey())) {
                                result.add(reminder);
                                break;
                            }
                        }
                    }
                } catch (BusinessException e) {
                    // ignore
                }
            }
        }
        return result;
    }

    @Override
    protected void initViews() {
        // onOptionsItemSelected calls this helper, so it has to be set before the menu is used.
        surveyHelper = new CSOrderDialogs();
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
        // Runs whichever item was chosen; "1" and the unexecuted flag are passed straight to the
        // helper.
        if (surveyHelper.getCompletionState(surveyInstance.getPlace().getId(), "1", unexecuted) ==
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
