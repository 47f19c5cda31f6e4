package app.processor2;

import app.sales.ServiceLocator;

import android.content.Context;
import android.content.Intent;

/**
 * Cancels a hot sales invoice using the document service.
 */
public class CancelHotSalesInvoiceProcessor extends
        CancelInvoiceProcessor {

    public CancelHotSalesInvoiceProcessor(Context context, Intent intent) {
        super(context, intent);
        drataNoService = ServiceLocator.getDocumentService();
    }

}
