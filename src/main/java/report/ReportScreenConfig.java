/*
 * Supplies a report screen's title, layout and filter service.
 */
package report;

import app.service.BaseService;

public interface ReportScreenConfig {
    int getTitleResId();

    int getLayoutResId();

    BaseService getFilterModel();
}
