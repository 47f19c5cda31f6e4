/*
 * Contract for persisting an OrderDocument, reporting failure as UpdateException.
 */
package app.dao.update;

import app.model2.OrderDocument;

import com.sg.norsalor.dao.exception.UpdateException;

public interface ItemUpdater {
    void updateDocument(OrderDocument document) throws UpdateException;
}
