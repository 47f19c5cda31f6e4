/*
 * Supplies title and layout resource identifiers for a report screen, whose filter model is
 * fetched from ServiceLocator.getReportService every time it is asked for.
 */
package app.ui.list;

import app.service.BaseService;
import app.sales.ServiceLocator;

import report.ReportScreenConfig;

public class ReturnLayoutConfig implements ReportScreenConfig {
    @Override
    public int getTitleResId() {
        return 2131558537;
    }

    @Override
    public int getLayoutResId() {
        return 2131559049;
    }

    @Override
    public BaseService getFilterModel() {
        return ServiceLocator.getReportService();
    }
}
