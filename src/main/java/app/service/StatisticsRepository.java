/*
 * Declares statistics for a date range and two invoice counts returned as primitive longs. No
 * method declares BusinessException.
 */
package app.service;

import app.workflow.Contact;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.Date;
import java.util.List;

public interface StatisticsRepository extends BaseService {

    List<Contact> listStatistics(final Date from, final Date to);

    long countLatestInvoices();

    long countLatestInvoiceProducts();
}
