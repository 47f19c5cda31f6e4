package app.invoice.dao;

import app.invoice.filter.InvoiceFilter;

import app.model2.NamedEntry;
import app.model2.Invoice;

import model3.Edge;

import com.sg.norsalor.dao.exception.FinderException;

import java.util.Date;
import java.util.List;

/**
 * Report queries are bounded by a begin and end date, and most also take an InvoiceFilter that
 * narrows the rows.
 */
public interface SalesReportDao {
    long countSalesByFilter(InvoiceFilter filter, Date beginDate, Date endDate);
    double sumSalesByFilter(InvoiceFilter filter, Date beginDate, Date endDate);
    /**
     * This is the same as findSalesRowsByDate but restricted to a single seller.
     */
    List<Invoice> findSalesRows(Long seller, Date beginDate, Date endDate, List<NamedEntry> productGroups) throws FinderException;
    List<Invoice> findSalesRowsByDate(Date beginDate, Date endDate, List<NamedEntry> productGroups) throws FinderException;
    long countSalesBySeller(InvoiceFilter filter, Date beginDate, Date endDate);
    List<Edge> findSalesDetails(InvoiceFilter filter, Date beginDate, Date endDate) throws FinderException;
}
