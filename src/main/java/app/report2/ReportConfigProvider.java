/*
 * Supplies the title layout and screen layout resources for a report screen, plus the report
 * service from ServiceLocator as its filter model.
 */
package app.report2;

import com.sg.norsalor.R;
import app.sales.ServiceLocator;

import app.service.BaseService;

import report.ReportScreenConfig;

public class ReportConfigProvider implements ReportScreenConfig {

    @Override
    public int getTitleResId() {
        return R.layout.vehicle_repository_report2_title;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.vehicle_repository_report2_activity;
    }

    @Override
    public BaseService getFilterModel() {
        return ServiceLocator.getReportService();
    }
}
