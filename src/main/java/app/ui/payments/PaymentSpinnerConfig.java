/*
 * Gives the payment report screen its filter layout, its title string and, as filter model, the
 * service from ServiceLocator.getService().
 */
package app.ui.payments;

import com.sg.norsalor.R;

import app.service.BaseService;
import app.sales.ServiceLocator;
import report.ReportScreenConfig;

public class PaymentSpinnerConfig implements ReportScreenConfig {

    @Override
    public int getLayoutResId() {
        return R.layout.payment_report_filter;
    }

    @Override
    public int getTitleResId() {
        return R.string.payment_list;
    }

    @Override
    public BaseService getFilterModel() {
        return ServiceLocator.getService();
    }
}
