/*
 * Create, update, delete and find-by-id operations for LocationRecord, each declaring its own
 * checked exception; create returns a Long.
 */
package app.location3;

import app.model2.LocationRecord;

import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;

public interface LocationDao {
    Long create(LocationRecord v) throws CreateException;
    void update(LocationRecord v) throws UpdateException;
    void delete(Long id) throws RemoveException;
    LocationRecord find(Long id) throws FinderException;
}
