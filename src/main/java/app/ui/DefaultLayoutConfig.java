/*
 * Gives a report screen fixed title and layout IDs and ServiceLocator's summary repository as
 * filter model, which BaseReportFragment casts to SummaryRepository.
 */
package app.ui;

import report.ReportScreenConfig;
import app.sales.ServiceLocator;
import app.service.BaseService;

public class DefaultLayoutConfig implements ReportScreenConfig {

    @Override
    public int getTitleResId() {
        return 2131558490;
    }

    @Override
    public int getLayoutResId() {
        return 2131558854;
    }

    @Override
    public BaseService getFilterModel() {
        return ServiceLocator.getSummaryRepository();
    }

}
