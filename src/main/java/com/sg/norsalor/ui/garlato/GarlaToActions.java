/*
 * Builds the action menu entries for a survey record from its visible and active flags.
 */
package com.sg.norsalor.ui.garlato;

import android.content.Context;

import androidx.annotation.NonNull;

import com.sg.norsalor.R;

import app.action.ActionItem;
import app.model2.VisibilityRecord;

import java.util.ArrayList;
import java.util.List;

public class GarlaToActions {
    private Context context;

    public GarlaToActions(Context context) {
        this.context = context;
    }

    /**
     * A visible record gets only the delete action and an active, invisible one only the empty
     * action, so the list holds at most one item and is empty when the record is neither visible
     * nor active.
     */
    List<ActionItem> buildActions(@NonNull VisibilityRecord item) {
        List<ActionItem> actions = new ArrayList<>();
        if (item.getVisible()) {
            actions.add(new ActionItem(ActionItem.ActionType.DELETE_CS, R.string.actions_title_delete_questionnaire, R
                    .drawable.delete, 2131100126));
        }

        if (item.getActive() && !item.getVisible()) {
            actions.add(new ActionItem(ActionItem.ActionType.EMPTY_CS, R.string.actions_title_empty_questionnaire, R
                    .drawable.clear_all, 2131100126));
        }
        return actions;
    }
}
