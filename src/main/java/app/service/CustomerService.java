/*
 * Queries for non-definitive invoices by route and date range, by lists of sales or order
 * assignments, and per customer and tour item activity, plus invoice summaries, sales documents
 * and catalogs. Every method returns data; none returns void. It extends VSession and
 * LocalFeatureFlags rather than BaseService.
 */
package app.service;

import app.ledger.ExtendedRecord;
import app.model2.NonDefinitiveInvoice;
import app.model2.SalesDocument;

import com.sg.norsalor.business.exception.BusinessException;

import app.model2.NumberedItemData;

import java.util.Date;
import java.util.List;

public interface CustomerService extends VSession, LocalFeatureFlags {

    List<NonDefinitiveInvoice> listClientRecordsByRoute(Long id, Date startDate, Date endDate) throws BusinessException;

    /**
     * listInvoicesBySalesAssignments and listInvoicesByOrderAssignments take the same arguments. The two group-ignore flags
     * control whether price and discount groups are applied.
     */
    List<NonDefinitiveInvoice> listInvoicesBySalesAssignments(List<Long> salesAssignmentIds, boolean ignorePriceGroups, boolean ignoreDiscountGroups);

    List<NonDefinitiveInvoice> listInvoicesByOrderAssignments(List<Long> orderAssignmentIds, boolean ignorePriceGroups, boolean ignoreDiscountGroups);

    /**
     * The status lookup takes only the assignment id, without the group flags that
     * findInvoiceByOrderAssignment takes.
     */
    NonDefinitiveInvoice findInvoiceStatusByOrderAssignment(Long orderAssignmentId);

    List<NonDefinitiveInvoice> listCustomerInvoices(Long customerId, Long tourItemActivityId) throws BusinessException;

    /**
     * Declares no BusinessException, while findInvoiceBySalesAssignment does.
     */
    NonDefinitiveInvoice findInvoiceByOrderAssignment(Long orderAssignmentId, boolean ignorePriceGroups, boolean ignoreDiscountGroups);

    NonDefinitiveInvoice findInvoiceStatusBySalesAssignment(Long salesAssignmentId);

    /**
     * The two show flags are passed through with the sales assignment id.
     */
    NonDefinitiveInvoice findInvoiceBySalesAssignment(Long salesAssignmentId, boolean showRemainingPoints, boolean showAvailableBalance) throws BusinessException;

    ExtendedRecord findInvoiceSummary(Long invoiceId) throws BusinessException;

    List<NonDefinitiveInvoice> listClientRecordsInPeriod(Date startDate, Date endDate) throws BusinessException;

    List<SalesDocument> listSalesDocuments(Long id) throws BusinessException;

    /**
     * Takes the same customer and tour item activity pair as listCustomerInvoices.
     */
    int countCustomerInvoices(Long customerId, Long tourItemActivityId) throws BusinessException;


    /**
     * SalesService2 declares the same signature, so a class implementing both interfaces satisfies
     * both with one method.
     */
    List<NumberedItemData> listCatalogs() throws BusinessException;
}
