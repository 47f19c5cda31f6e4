/*
 * Declares the report finders: each takes an InvoiceFilter and a date range and returns items,
 * contacts, visits or route visits; only the two visit finders declare FinderException.
 */
package app.base;

import app.invoice.filter.InvoiceFilter;
import app.workflow.Contact;
import app.workflow.Item;
import app.workflow.Visit;

import com.sg.norsalor.dao.exception.FinderException;

import java.util.Date;
import java.util.List;

public interface ReportDao {

    List<Item> findItemsByDateRange(InvoiceFilter filter, Date dateFrom, Date dateTo);

    List<Contact> findContactsByDateRange(InvoiceFilter filter, Date dateFrom, Date dateTo);

    List<Visit> findVisitsByDateRange(InvoiceFilter filter, Date dateFrom, Date dateTo)
            throws FinderException;

    List<Visit> findRouteVisitsByDateRange(InvoiceFilter filter, Date dateFrom, Date dateTo)
            throws FinderException;

}
