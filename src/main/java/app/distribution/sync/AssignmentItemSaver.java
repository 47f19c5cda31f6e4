/*
 * Contract for storing a list of selectable options under a non-null assignment id, where creating
 * and removing rows can each fail.
 */
package app.distribution.sync;

import app.model2.SelectableOption;

import androidx.annotation.NonNull;

import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.RemoveException;

import java.util.List;

public interface AssignmentItemSaver {

    void saveItems(@NonNull Long assignmentId, @NonNull List<SelectableOption> items) throws CreateException, RemoveException;
}
