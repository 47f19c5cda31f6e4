package app.model6;

import app.invoice.filter.InvoiceFilter;
import app.workflow.Contact;
import app.workflow.Item;
import app.workflow.Visit;

import com.sg.norsalor.dao.exception.FinderException;

import java.util.Date;
import java.util.List;

/**
 * Report queries over a date range, filtered by the report's filter options.
 */
public interface ReportFinder {

    List<Visit> findVisitsByDateRange(InvoiceFilter filter, Date from, Date to) throws FinderException;

    List<Visit> findRouteVisitsByDateRange(InvoiceFilter filter, Date from, Date to) throws FinderException;

    List<Item> findItemsByDateRange(InvoiceFilter filter, Date from, Date to) throws FinderException;

    List<Contact> findContactsByDateRange(InvoiceFilter filter, Date from, Date to) throws FinderException;
}
