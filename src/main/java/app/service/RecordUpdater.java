/*
 * Declares one batch save of selectable options under a group id. Both arguments are marked
 * NonNull.
 */
package app.service;

import androidx.annotation.NonNull;

import app.model2.SelectableOption;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.List;

public interface RecordUpdater {
    void saveItems(@NonNull final Long groupId, @NonNull List<SelectableOption> batch) throws BusinessException;
}
