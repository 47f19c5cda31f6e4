/*
 * Data access contract for assignment documents: creating, updating and deactivating by id,
 * lookups by id that declare FinderException, and two list queries, one of them sorted.
 */
package app.provider;

import app.model2.Document4;

import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.List;

public interface TellaTecDao {

    void createItems(Long id, List<Document4> documentItems) throws CreateException;

    void updateItems(Long id, List<Document4> documentItems) throws UpdateException;

    void deactivate(Long id) throws UpdateException;

    Document4 findAssignment(Long id) throws FinderException;

    List<Document4> findAll();

    Document4 findDocument(Long id) throws FinderException;

    List<Document4> findAllSorted();
}
