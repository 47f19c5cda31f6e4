/*
 * Extends SaleService with return reason storage and lookups, a sync time read, return permit
 * listing per tour item and a print header build.
 */
package app.service;

import app.ledger.ExtendedRecord;
import app.model2.Resource2;
import app.model2.SalesDocument;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.List;

public interface ContractService extends SaleService {

    ExtendedRecord buildPrintHeader(Long documentId) throws BusinessException;

void saveReturnReasons(List<Resource2> reasons, Long syncTime) throws BusinessException;

    List<Resource2> listReturnReasons() throws BusinessException;

    List<SalesDocument> listTourItemReturnPermits(Long tourItemId, boolean basic, boolean detailed) throws BusinessException;

    /**
     * Overrides SaleService.findClientForUpdate with the flag names in opposite order; arguments
     * bind by position, so the second one is what SaleService calls updateBatchIds. Returns
     * SalesDocument and declares no BusinessException.
     */
    SalesDocument findClientForUpdate(Long houseId, boolean active, boolean updateBatchIds);

    Resource2 findReturnReasonBySrvPk(Long srvPk) throws BusinessException;

    Long getReturnReasonsSyncTime();

    Resource2 findReturnReason(Long returnReasonId) throws BusinessException;

    Long findReturnPermitIdBySrvPk(Long srvPk);

    void markReturnReasonsDeleted() throws BusinessException;
}
