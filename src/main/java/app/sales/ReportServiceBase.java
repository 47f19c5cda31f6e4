/*
 * Reads visit report data for a date range through an InvoiceReportFinder opened on the session of
 * its own TransactionManager. Each of the four methods asks the finder for one kind of row and
 * wraps a FinderException in BusinessException. After a successful read, each calls
 * unitOfWork.init() before returning the list.
 */
package app.sales;

import app.dao.receipt.InvoiceReportFinder;
import app.invoice.filter.InvoiceFilter;
import app.model6.ReportFinder;
import app.service.RouteReportService;
import app.workflow.Contact;
import app.workflow.Item;
import app.workflow.Visit;
import transaction.TransactionManager;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.exception.FinderException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * {@link RouteReportService} implementation.
 *
 */
public class ReportServiceBase implements RouteReportService {

	/**
	 * Unit of work.
	 */
	protected TransactionManager unitOfWork;

	/**
	 * Visit report DAO.
	 */
	protected ReportFinder reportDao;

	/**
	 * Constructor initializing dependencies.
	 */
	protected ReportServiceBase() {
		// Must be assigned before the finder, which is opened on this unit's session.
		unitOfWork = new TransactionManager();
		reportDao = new InvoiceReportFinder(this.unitOfWork.getSession());
	}

	@Override
    public List<Visit> listSupplierEntries(InvoiceFilter filterOptions, Date sdate, Date edate) throws BusinessException {
        List<Visit> summaryList = new ArrayList<>();

		try {
            // The filter and both dates pass to the finder unchanged, and its result replaces the
            // empty starting list.
            summaryList = reportDao.findVisitsByDateRange(filterOptions, sdate, edate);
		} catch (FinderException exception) {
			throw new BusinessException(exception);
        }
		// Reached only when the query returned; a FinderException leaves the method before init
		// runs.
		unitOfWork.init();

        return summaryList;
    }

    @Override
    public List<Visit> listSupplierEntriesByRoute(InvoiceFilter filterOptions, Date sdate, Date edate) throws BusinessException {
        List<Visit> summaryList = new ArrayList<>();

        try {
            summaryList = reportDao.findRouteVisitsByDateRange(filterOptions, sdate, edate);
        } catch (FinderException exception) {
            throw new BusinessException(exception);
        }
        unitOfWork.init();

        return summaryList;
    }

	@Override
    public List<Item> listSupplierItems(InvoiceFilter filterOptions, Date sdate, Date edate) throws BusinessException {
        // Starts as null rather than an empty list; on the success path the finder result always
        // replaces it.
        List<Item> itemList = null;

		try {
            itemList = reportDao.findItemsByDateRange(filterOptions, sdate, edate);
		} catch (FinderException exception) {
			throw new BusinessException(exception);
		}

		unitOfWork.init();

        return itemList;
	}

	@Override
    public List<Contact> listSupplierNotes(InvoiceFilter filterOptions, Date sdate, Date edate) throws BusinessException {
        List<Contact> contactList = null;

		try {
            contactList = reportDao.findContactsByDateRange(filterOptions, sdate, edate);
		} catch (FinderException exception) {
			throw new BusinessException(exception);
		}

		// Same ordering as the other report reads: the query runs first, and init follows only
		// when it succeeded.
		unitOfWork.init();

        return contactList;
	}

}
