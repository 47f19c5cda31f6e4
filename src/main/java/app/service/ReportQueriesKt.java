/*
 * Two static helpers over the RouteReportService passed first, each with a filter and date range;
 * both bodies throw UnsupportedOperationException, so neither returns a list.
 */
package app.service;

import app.invoice.filter.InvoiceFilter;

import java.util.Date;
import java.util.List;

public final class ReportQueriesKt {

    public static List listRouteReports(RouteReportService $this$listRouteReports, InvoiceFilter filter, Date start, Date end) {
        throw new UnsupportedOperationException();
    }

    public static List listRouteReportsByZone(RouteReportService $this$listRouteReportsByZone, InvoiceFilter filter, Date start, Date end) {
        throw new UnsupportedOperationException();
    }
}
