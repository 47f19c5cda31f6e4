/*
 * Declares lookup of Contact records by date range, plus the first and last ids.
 */
package app.model6;

import app.workflow.Contact;

import java.util.Date;
import java.util.List;

public interface PeriodDataSource {
    List<Contact> findByPeriod(Date fromDate, Date toDate);

    long getFirstId();

    long getLastId();
}
