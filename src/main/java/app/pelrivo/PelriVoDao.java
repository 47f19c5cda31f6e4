/*
 * Declares the data-access contract for return-permit items on top of SalesDocumentDao. It covers
 * lookups by local id, server id, permit or van-return item, batch create and update, linking,
 * committing pending items and removal. findItemsByPermit is marked @NonNull, so callers can
 * expect a list rather than null; the other finders declare FinderException.
 */
package app.pelrivo;

import app.data.sales.SalesDocumentDao;
import app.model2.PelriVoData;
import app.model2.Resource2;
import app.model2.SalesDocument;

import androidx.annotation.NonNull;

import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.List;

public interface PelriVoDao extends SalesDocumentDao{

    Resource2 findItemById(Long itemId) throws FinderException;

    @NonNull
    List<PelriVoData> findItemsByPermit(Long documentId, boolean isPending, boolean isActual);

    void createItems(List<Resource2> items) throws CreateException;

    void updateItems(List<Resource2> items) throws UpdateException;

    List<Resource2> getAllItems() throws FinderException;

    List<SalesDocument> findAdjustments(Long customerId, boolean isTour, boolean isPermitIssued) throws FinderException;

    Resource2 findItemByServerId(Long id) throws FinderException;

    Resource2 findPermitItem(Long vanReturnItemId) throws FinderException;

    /**
     * Returns a Long and declares no checked exception, unlike the other write methods.
     */
    Long linkItem(Long vanReturnItemId,Long pelriVoItemId);

    void commitPending()throws UpdateException;

    List<Resource2> getPendingItems() throws FinderException;

    void removeItem(Long itemId) throws RemoveException;
}
