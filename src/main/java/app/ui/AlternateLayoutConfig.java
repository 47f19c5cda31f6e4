/*
 * Gives a report screen fixed title and layout IDs and ServiceLocator's summary repository as
 * filter model; only the two IDs differ from DefaultLayoutConfig.
 */
package app.ui;

import report.ReportScreenConfig;
import app.sales.ServiceLocator;
import app.service.BaseService;

public class AlternateLayoutConfig implements ReportScreenConfig {

    @Override
    public int getTitleResId() {
        return 2131558491;
    }

    @Override
    public int getLayoutResId() {
        return 2131558855;
    }

    @Override
    public BaseService getFilterModel() {
        return ServiceLocator.getSummaryRepository();
    }

}
