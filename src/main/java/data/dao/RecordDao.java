/*
 * Declares storage for name/value entries keyed by name and id: adding with or without an explicit
 * id, finding values, updating a value or a name, and removing one entry or all entries with a
 * name. Writes report failure through checked exceptions.
 */
package data.dao;

import androidx.annotation.Nullable;

import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;

public interface RecordDao {


    void removeEntry(String name, Long id) throws RemoveException;

    String findValue(String name);

    /**
     * May return null, as the annotation marks.
     */
    @Nullable
    String findValueById(String name, Long id);

    Long addEntryWithId(String name, String value, Long id) throws CreateException;

    void updateValueById(String name, String value, Long id) throws
            UpdateException;

    void removeByName(String name) throws RemoveException;

    Long addEntry(String name, String value) throws CreateException;

    void updateName(String oldName, String name) throws
            UpdateException;

}
