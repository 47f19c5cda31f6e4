/*
 * Joins SaleService and RouteReportService and adds client reads: record lists by customer, period
 * or route, return invoice lookups by permit, activity or replaced item, a customer id lookup and
 * a print header build.
 */
package app.service;

import app.ledger.ExtendedRecord;
import app.model2.ReturnInvoiceData;
import app.model2.ReturnInvoiceReplacedItemData;
import app.model2.SalesDocument;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.Date;
import java.util.List;

public interface ClientService extends SaleService, RouteReportService {

    List<SalesDocument> listClientRecords(Long customerId) throws BusinessException;

    ReturnInvoiceReplacedItemData findReplacedItem(Long replacedItemId);

    List<ReturnInvoiceData> listActivityReturnInvoices(Long tourItemActivityId);

    ExtendedRecord buildPrintHeader(Long documentId) throws BusinessException;

    Long getClientCustomerId(Long clientId);

    /**
     * Redeclares SaleService's method with the same two Date parameters but a narrower element
     * type, so a caller holding a ClientService gets ReturnInvoiceData without casting;
     * listClientRecordsByRoute does the same.
     */
    List<ReturnInvoiceData> listClientRecordsInPeriod(Date fromDate, Date value) throws BusinessException;

    List<ReturnInvoiceData> listClientRecordsByRoute(Long userId, Date fromDate, Date toDate) throws BusinessException;

    /**
     * findReturnInvoiceByPermitOrNull and findReturnInvoiceByPermit take the same two booleans in opposite order; check
     * each signature before calling.
     */
    ReturnInvoiceData findReturnInvoiceByPermitOrNull(Long permitId, boolean active, boolean updateBatchIds);

    /**
     * Declares BusinessException while the OrNull variant declares none, so only this form makes
     * callers handle the checked failure.
     */
    ReturnInvoiceData findReturnInvoiceByPermit(Long permitId, boolean updateBatchIds, boolean active) throws BusinessException;

    List<ReturnInvoiceData> listClientNotes(Long clientId, Long detail) throws BusinessException;
}
