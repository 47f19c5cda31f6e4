/*
 * Supplies the receipt report screen's title resource, its layout and the inventory service, which
 * is returned as the filter model.
 */
package app.receipt3;

import com.sg.norsalor.R;

import app.sales.ServiceLocator;
import app.service.BaseService;
import report.ReportScreenConfig;

public class ReceiptScreenConfigImpl implements ReportScreenConfig {

    @Override
    public int getTitleResId() {
        return 2131558526;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_receipt;
    }

    @Override
    public BaseService getFilterModel() {
        return ServiceLocator.getInventoryService();
    }

}
