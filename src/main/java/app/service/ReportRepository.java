/*
 * Declares report and invoice queries and combines SaleService with RouteReportService. It covers
 * client records by period or route, filtered report searches, invoice summaries and counts. Every
 * method declares BusinessException.
 */
package app.service;

import app.ledger.ExtendedRecord;

import app.model2.Attribute;
import app.model2.CartItem;
import app.model2.ListContainer;
import app.model2.SalesDocument;

import app.model4.PolicyInterpretationFilterData;

import products.filter.FilterConfig;

import androidx.annotation.Nullable;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.Date;
import java.util.List;

public interface ReportRepository extends SaleService, RouteReportService {
    List<ListContainer> listClientRecordsInPeriod(Date startTime, Date endTime) throws BusinessException;

    List<ListContainer> listClientRecordsByRoute(Long customerCode, Date start, Date end) throws BusinessException;

    /**
     * Takes eleven arguments, including the page number. Only provFilter is marked Nullable.
     */
    List<CartItem> searchReport(String[] requiredGroups, List<Attribute> allAttributes,
            Long providerGroupFilter, int page, String code, boolean includeEnded, boolean includePaused,
            Long regionCode, Long taxGroupFilter, @Nullable PolicyInterpretationFilterData provFilter, FilterConfig filter)
            throws BusinessException;

    List<SalesDocument> listDetails(Long ACustomerKey) throws BusinessException;

    /**
     * Returns a boxed Integer, so the type allows null, unlike countCustomerInvoices, which
     * returns a primitive int.
     */
    Integer countReports(Long startId) throws BusinessException;

    /**
     * Overloaded: this form looks up by invoice id, and the next one takes the sales document
     * itself.
     */
    ExtendedRecord findInvoiceSummary(Long invoiceId) throws BusinessException;

    ExtendedRecord findInvoiceSummary(SalesDocument document) throws BusinessException;

    int countCustomerInvoices(Long customerId, Long tourItemActivityId) throws BusinessException;

    List<ListContainer> listRecent(Long customerId) throws BusinessException;

    List<ListContainer> listCustomerInvoices(Long customerId, Long tourItemActivityId) throws BusinessException;
}
