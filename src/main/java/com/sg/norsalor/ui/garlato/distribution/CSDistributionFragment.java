/*
 * Lists the reminders of the current survey instance whose linked GarlaTo2 schedules an activity
 * matching the survey entity's status, and ties the execute menu to a distribution dialog helper.
 * loadInstances fetches reminders by instance id and filters them; initViews installs the helper
 * that onOptionsItemSelected later asks for the completion state. When that state is DONE the
 * shared default helper is finished, the activity closed and the static reference cleared;
 * otherwise a message is shown. Cancelling also closes the host activity.
 */
package com.sg.norsalor.ui.garlato.distribution;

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

import app.survey.ui.SurveyDistributionDialogHelper;

import java.util.ArrayList;
import java.util.List;

public class CSDistributionFragment extends GarlaToListFragment {

    @Override
    public int getTitleRes() {
        return 2131889016;
    }

    @Override
    protected List<Reminder> loadInstances() {
        // A reminder is kept when any scheduled activity of its first-line GarlaTo2 has a type
        // whose string form equals the status sort key ignoring case, e.g. a type giving "4"
        // matches a sort key of "4".
        List<Reminder> result = new ArrayList<>();
        List<Reminder> reminders = null;
        // A failed reminder lookup is reported and leaves reminders null, so the list is empty.
        try {
            reminders = instanceRepository.listDocuments(surveyInstance.getId());
        } catch (BusinessException e) {
            DialogHelper.showExceptionDialog(getActivity(), R.string.err, e);
        }
        if (reminders != null && reminders.size() > 0) {
            for (Reminder reminder : reminders) {
                // A lookup failure for one reminder skips only that reminder; the loop goes on
                // with the rest.
                try {
                    GarlaTo2 survey = instanceRepository.findFirstLine(
                            reminder.getGarlaToId());
                    if (survey != null && survey.getScheduledActivities() != null && !survey.getScheduledActivities().isEmpty()) {
                        for (ScheduledActivity scheduledActivity : survey.getScheduledActivities()) {
                            if (String.valueOf(scheduledActivity.getActivityType()).equalsIgnoreCase(this.surveyEntity.getStatus().getSortKey())) {
                                result.add(reminder);
                                // Stops at the first match so each reminder is added at most once,
                                // however many activities match.
                                break;
                            }
                        }
                    }
                } catch (BusinessException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    protected void initViews() {
        // onOptionsItemSelected calls this helper, so it has to be set before the menu is used.
        surveyHelper = new SurveyDistributionDialogHelper();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates through the activity's inflater rather than the one passed in, then forces the
        // execute item visible.
        getActivity().getMenuInflater().inflate(R.menu.cs_order_list_fragment, menu);
        menu.findItem(R.id.menu_cs_order_list_execute).setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The completion check runs whichever item was chosen; the "3" argument and the unexecuted
        // flag go straight to the helper.
        if (surveyHelper.getCompletionState(surveyInstance.getPlace().getId(), "3", unexecuted) ==
                SurveyDialogHelper.CompletionState.DONE) {
            SurveyDialogHelper.defaultHelper.onFinish();
            getActivity().finish();
            // Cleared only after onFinish has used it, since clearing first would leave onFinish
            // to be called on null.
            SurveyDialogHelper.defaultHelper = null;
        } else {
            // The message text depends on the unexecuted flag.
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
    protected void loadGarlaTo() {
        super.loadGarlaTo();
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }
}
