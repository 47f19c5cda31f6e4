/*
 * Declares the storage operations for InvoiceSummary2 sales documents: inserting, looking up by
 * local id or by server key, and listing or counting between two bounds.
 */
package contracts;

import app.model2.InvoiceSummary2;

import com.sg.norsalor.dao.exception.CreateException;

import java.util.List;

public interface DocumentDao {
    public long insert(InvoiceSummary2 sale) throws CreateException;

    public InvoiceSummary2 findById(long sid);

    List<InvoiceSummary2> findBetween(Long from, Long to);

    int countBetween(Long from, Long to);

    InvoiceSummary2 findByServerPk(long id);
}
