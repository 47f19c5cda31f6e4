/*
 * Gives the report screen its title and layout resource identifiers, and takes its filter model
 * from ServiceLocator.getHotSalesInvoiceService on each call.
 */
package app.ui.list;

import app.service.BaseService;
import app.sales.ServiceLocator;

import report.ReportScreenConfig;

public class ReportLayoutConfig implements ReportScreenConfig {
    @Override
    public int getTitleResId() {
        return 2131558474;
    }

    @Override
    public int getLayoutResId() {
        return 2131558735;
    }

    @Override
    public BaseService getFilterModel() {
        return ServiceLocator.getHotSalesInvoiceService();
    }
}
