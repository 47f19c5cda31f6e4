/*
 * Configures a report screen with fixed title and layout identifiers, and uses the service from
 * ServiceLocator.getRouteReportService as its filter model.
 */
package app.ui.list;

import app.service.BaseService;
import app.sales.ServiceLocator;

import report.ReportScreenConfig;

public class SettlementLayoutConfig implements ReportScreenConfig {
    @Override
    public int getTitleResId() {
        return 2131558538;
    }

    @Override
    public int getLayoutResId() {
        return 2131559051;
    }

    @Override
    public BaseService getFilterModel() {
        return ServiceLocator.getRouteReportService();
    }
}
