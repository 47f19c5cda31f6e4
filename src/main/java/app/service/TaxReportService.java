/*
 * Tax report contract on BaseService: a double sum and long counts over an InvoiceFilter and date
 * range, Invoice summaries per route or per NamedEntry zone list, and Edge route lists; every
 * method declares BusinessException.
 */
package app.service;

import app.invoice.filter.InvoiceFilter;
import app.model2.Invoice;
import app.model2.NamedEntry;
import model3.Edge;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.Date;
import java.util.List;

public interface TaxReportService extends BaseService {

    double sumTaxes(InvoiceFilter filter, Date fromDate, Date toDate) throws BusinessException;

long countTaxes(InvoiceFilter filter, Date fromDate, Date toDate) throws BusinessException;

    /**
     * Parameters bind by type as Long, Date, Date, then a NamedEntry list, whatever their names
     * say.
     */
    List<Invoice> listRouteSummaries(Long routeId, Date departmentId, Date fromDate, List<NamedEntry> toDate) throws BusinessException;

    List<Invoice> listSummariesForZones(Date fromDate, Date toDate, List<NamedEntry> zones) throws BusinessException;

    long countTaxEntries(InvoiceFilter filter, Date fromDate, Date toDate) throws BusinessException;

    List<Edge> listTaxRoutes(InvoiceFilter filter, Date fromDate, Date toDate) throws BusinessException;
}
