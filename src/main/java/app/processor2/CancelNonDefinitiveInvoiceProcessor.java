package app.processor2;

import app.sales.ServiceLocator;

import android.content.Context;
import android.content.Intent;

/**
 * Cancels an invoice through the hot sales invoice service: RestService runs it for
 * ACTION_TYPE_CANCEL_HOT_SALE_INVOICE (case 86).
 */
public class CancelNonDefinitiveInvoiceProcessor extends
        CancelInvoiceProcessor {

    public CancelNonDefinitiveInvoiceProcessor(Context context, Intent intent) {
        super(context, intent);
        drataNoService = ServiceLocator.getDrataNoService();
    }
}
