/*
 * Sales invoice queries by tour item or tour, filtered by arrays of status entries and two flags,
 * plus summaries, period and route listings, catalogs and a single save. It extends VSession and
 * LocalFeatureFlags, as CustomerService does.
 */
package app.service;

import app.ledger.ExtendedRecord;
import app.model2.NamedEntry;
import app.model2.ColdDefinitiveInvoiceData;
import app.model2.SalesDocument;

import com.sg.norsalor.business.exception.BusinessException;

import app.model2.NumberedItemData;

import java.util.Date;
import java.util.List;

public interface SalesService2 extends VSession, LocalFeatureFlags {

    ExtendedRecord findSalesSummary(Long invoiceId) throws BusinessException;

    List<ColdDefinitiveInvoiceData> listClientRecordsByRoute(Long id, Date startDate, Date endDate) throws BusinessException;

    List<ColdDefinitiveInvoiceData> listClientRecordsInPeriod(Date startDate, Date endDate) throws BusinessException;

    /**
     * The lastIntervalOnly and cutByLifeRemainder flags recur on every method down to
     * findSaleBySrvPk. A caller comparing a list with a count should pass the same values to both.
     */
    List<SalesDocument> listInvoicesByStatus(Long tourItemId, NamedEntry[] statuses, boolean lastIntervalOnly, boolean cutByLifeRemainder) throws BusinessException;

    /**
     * saveSale is the only method here that writes data.
     */
    void saveSale(SalesDocument salesDocument) throws BusinessException;

    List<SalesDocument> listTourInvoicesByStatus(Long tourId, NamedEntry[] statuses, boolean lastIntervalOnly, boolean cutByLifeRemainder) throws BusinessException;

    List<SalesDocument> loadInvoices(Long tourItemId, boolean lastIntervalOnly, boolean cutByLifeRemainder) throws BusinessException;

    /**
     * Takes the same arguments as listInvoicesByStatus but returns an int.
     */
    int countSales(Long tourItemId, NamedEntry[] statuses, boolean lastIntervalOnly, boolean cutByLifeRemainder) throws BusinessException;

    SalesDocument findSaleBySrvPk(Long srvPk, boolean lastIntervalOnly, boolean cutByLifeRemainder) throws BusinessException;

    /**
     * The signature matches CustomerService.listCatalogs.
     */
    List<NumberedItemData> listCatalogs() throws BusinessException;
}
