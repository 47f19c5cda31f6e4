/*
 * Subtype of ReportDao that adds no methods of its own.
 */
package app.model6;

import app.base.ReportDao;

public interface PeriodReportDao extends ReportDao {
}
