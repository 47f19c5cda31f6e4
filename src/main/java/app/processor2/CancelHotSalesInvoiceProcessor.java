package app.processor2;

import app.sales.ServiceLocator;

import android.content.Context;
import android.content.Intent;

/**
 * Cancels an invoice through the cold non-definitive invoice service: RestService runs it for
 * ACTION_TYPE_CANCEL_COLD_NON_DEFINITIVE_INVOICE (case 87).
 */
public class CancelHotSalesInvoiceProcessor extends
        CancelInvoiceProcessor {

    public CancelHotSalesInvoiceProcessor(Context context, Intent intent) {
        super(context, intent);
        drataNoService = ServiceLocator.getCustomerService();
    }

}
