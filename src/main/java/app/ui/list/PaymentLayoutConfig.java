/*
 * Tells the report screen which title and layout resources to use, and returns the order service
 * from ServiceLocator as its filter model.
 */
package app.ui.list;

import app.service.BaseService;
import app.sales.ServiceLocator;

import report.ReportScreenConfig;

public class PaymentLayoutConfig implements ReportScreenConfig {
    @Override
    public int getTitleResId() {
        return 2131558536;
    }

    @Override
    public int getLayoutResId() {
        return 2131559048;
    }

    @Override
    public BaseService getFilterModel() {
        return ServiceLocator.getOrderService();
    }
}
