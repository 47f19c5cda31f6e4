/*
 * Pairs another title and layout with the same ServiceLocator.getRouteReportService filter model,
 * which is looked up anew each time getFilterModel runs.
 */
package app.ui.list;

import app.service.BaseService;
import app.sales.ServiceLocator;

import report.ReportScreenConfig;

public class SummaryLayoutConfig implements ReportScreenConfig {
    @Override
    public int getTitleResId() {
        return 2131558471;
    }

    @Override
    public int getLayoutResId() {
        return 2131558711;
    }

    @Override
    public BaseService getFilterModel() {
        return ServiceLocator.getRouteReportService();
    }
}
