/*
 * Supplier report contract on BaseService whose every method takes an InvoiceFilter with start and
 * end dates, returns a Visit, Item or Contact list and declares BusinessException.
 */
package app.service;

import app.invoice.filter.InvoiceFilter;
import app.workflow.Contact;
import app.workflow.Item;
import app.workflow.Visit;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.Date;
import java.util.List;

public interface RouteReportService extends BaseService {

    List<Visit> listSupplierEntries(InvoiceFilter filter, Date start, Date end) throws BusinessException;

    /**
     * Same arguments and Visit element type as listSupplierEntries, so only the method called
     * tells them apart.
     */
    List<Visit> listSupplierEntriesByRoute(InvoiceFilter filter, Date start, Date end) throws BusinessException;

    List<Item> listSupplierItems(InvoiceFilter filter, Date start, Date end) throws BusinessException;

    List<Contact> listSupplierNotes(InvoiceFilter filter, Date start, Date end) throws BusinessException;
}
