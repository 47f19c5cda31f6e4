/*
 * Declares reporting queries over a date range. Counts, amount sums and item listings are narrowed
 * by an InvoiceFilter, and order listings cover all customers or a single customer. InvoiceDao
 * extends this interface, so invoice data access implementations serve these reports too.
 */
package app.dao;

import app.invoice.filter.InvoiceFilter;
import app.model2.Order3;
import app.model5.ItemRecord;

import com.sg.norsalor.dao.exception.FinderException;

import java.util.Date;
import java.util.List;

public interface ReportDao {
    long countByPeriod(InvoiceFilter filter, Date fromDate, Date toDate) throws FinderException;

    double sumAmount(InvoiceFilter filter, Date fromDate, Date toDate) throws FinderException;

    List<Order3> findByPeriod(Date fromDate, Date toDate) throws FinderException;

    List<Order3> findByCustomerAndPeriod(Long customerId, Date fromDate, Date toDate) throws FinderException;

    long countItems(InvoiceFilter filter, Date fromDate, Date toDate) throws FinderException;

    List<ItemRecord> findItemsByPeriod(InvoiceFilter filter, Date fromDate, Date toDate) throws FinderException;
}
