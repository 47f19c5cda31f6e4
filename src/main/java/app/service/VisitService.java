/*
 * Extends SaleService with a print header build, zone and customer group lookups, and visit
 * summary, note, status and owner reads.
 */
package app.service;

import app.ledger.ExtendedRecord;
import app.model2.NamedEntry;
import app.model2.SalesAssignment;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.List;

public interface VisitService extends SaleService {

    ExtendedRecord buildPrintHeader(Long documentId) throws BusinessException;

    NamedEntry findZone(Long id);

    SalesAssignment findCustomerGroup(Long type) throws BusinessException;

    List<SalesDocument> listVisitSummaries(Long customerId, boolean name, boolean showOutOfStockItems) throws BusinessException;

    /**
     * Keeps SaleService's flag order for this override, unlike ContractService, while returning
     * SalesDocument and declaring no BusinessException.
     */
    SalesDocument findClientForUpdate(Long id, boolean updateBatchIds, boolean active);

    Long getVisitStatus(Long userId, Long visitId) throws BusinessException;

    List<DrataNoItem> listVisitNotes(Long visitId, boolean active) throws BusinessException;

    Long getVisitOwnerId(Long visitId);
}
