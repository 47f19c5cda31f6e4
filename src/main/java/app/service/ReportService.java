/*
 * Sales report contract on BaseService: Order3 summaries by customer or period, and, over an
 * InvoiceFilter plus date range, a double revenue sum, long counts and ItemRecord route entries;
 * every method may throw BusinessException.
 */
package app.service;

import app.invoice.filter.InvoiceFilter;
import app.model2.Order3;
import app.model5.ItemRecord;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.Date;
import java.util.List;

public interface ReportService extends BaseService {

    List<Order3> listSalesSummaries(Long customerId, Date startDate, Date endDate) throws BusinessException;

    double sumRevenue(InvoiceFilter filter, Date startDate, Date endDate) throws BusinessException;

    long countSales(InvoiceFilter filter, Date startDate, Date endDate) throws BusinessException;

    List<Order3> listSummariesInPeriod(Date startDate, Date endDate) throws BusinessException;

    /**
     * Takes the same three arguments as countRouteEntries.
     */
    List<ItemRecord> listRouteEntries(InvoiceFilter filter, Date startDate, Date endDate) throws BusinessException;

    long countRouteEntries(InvoiceFilter filter, Date startDate, Date endDate) throws BusinessException;
}
