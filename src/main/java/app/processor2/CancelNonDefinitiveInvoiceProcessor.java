package app.processor2;

import app.sales.ServiceLocator;

import android.content.Context;
import android.content.Intent;

/**
 * Cancels a non-definitive invoice using the sales document service.
 */
public class CancelNonDefinitiveInvoiceProcessor extends
        CancelInvoiceProcessor {

    public CancelNonDefinitiveInvoiceProcessor(Context context, Intent intent) {
        super(context, intent);
        drataNoService = ServiceLocator.getDrataNoService();
    }
}
