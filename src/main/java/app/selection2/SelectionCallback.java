/*
 * Ties an action mode's lifetime to a SelectionTracker. Creating the mode clears the selection and
 * turns selection mode on; destroying it turns selection mode off while leaving the selected
 * positions stored. Subclasses still supply the action item handling.
 */
package app.selection2;

import android.view.Menu;

import androidx.appcompat.view.ActionMode;

public abstract class SelectionCallback implements ActionMode.Callback {

    private SelectionTracker tracker;
    private boolean clearOnCreate = true;

    public SelectionCallback(SelectionTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        if (clearOnCreate) {
            tracker.clearSelection();
        }
        tracker.setSelectionMode(true);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        tracker.setSelectionMode(false);
    }

}
