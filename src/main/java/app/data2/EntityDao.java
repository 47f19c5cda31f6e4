/*
 * Data-access contract for Assignment records. It finds one by ID, removes all, or creates a list,
 * and each operation reports failure through its own checked exception.
 */
package app.data2;

import app.model2.Assignment;

import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;

import java.util.List;

public interface EntityDao {

    Assignment findById(Long id) throws FinderException;

    void removeAll() throws RemoveException;

    void createAll(List<Assignment> items) throws CreateException;
}
