/*
 * Deletes a sales invoice. It is DeleteInvoiceBaseProcessor with docService set to the sales
 * invoice service, and it keeps the base DeleteInvoice operation.
 */
package app.processor2;

import android.content.Context;
import android.content.Intent;

import app.sales.ServiceLocator;

public class DeleteSalesInvoiceProcessor extends
        DeleteInvoiceBaseProcessor {

    public DeleteSalesInvoiceProcessor(Context context, Intent intent) {
        super(context, intent);
        docService = ServiceLocator.getSalesInvoiceService();
    }

}
