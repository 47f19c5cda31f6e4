package app.service;

import app.ledger.ExtendedRecord;
import app.model2.NamedEntry;
import app.model2.ColdDefinitiveInvoiceData;
import app.model2.SalesDocument;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.Date;
import java.util.List;

/**
 * Extends VSession and LocalFeatureFlags rather than BaseService.
 */
public interface SalesService2 extends VSession, LocalFeatureFlags {

    ExtendedRecord getExtendedRecord(Long id) throws BusinessException;

    List<ColdDefinitiveInvoiceData> listByIdBetween(Long id, Date startDate, Date endDate) throws BusinessException;

    List<ColdDefinitiveInvoiceData> listBetween(Date startDate, Date endDate) throws BusinessException;

    /**
     * The two flags recur across all sales document queries and should be passed the same way at
     * every call.
     */
    List<SalesDocument> listSalesDocumentsByProperty(Long propertyId, NamedEntry[] properties, boolean lastIntervalOnly, boolean cutByLifeRemainder) throws BusinessException;

    void saveSalesDocument(SalesDocument salesDocument) throws BusinessException;

    List<SalesDocument> listSalesDocumentsByAddress(Long residenceId, NamedEntry[] order, boolean lastIntervalOnly, boolean cutByLifeRemainder) throws BusinessException;

    List<SalesDocument> listSalesDocumentsByResidence(Long residenceId, boolean lastIntervalOnly, boolean cutByLifeRemainder) throws BusinessException;

    /**
     * Takes the same filters as the list variants, but returns only a count.
     */
    int countSalesDocuments(Long userId, NamedEntry[] groupIds, boolean lastIntervalOnly, boolean cutByLifeRemainder) throws BusinessException;

    /**
     * Declares no BusinessException, unlike the other queries here.
     */
    SalesDocument findSalesDocument(Long id, boolean lastIntervalOnly, boolean cutByLifeRemainder);
}
