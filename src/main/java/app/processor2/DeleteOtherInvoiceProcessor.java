/*
 * Deletes an "other" invoice. It is DeleteInvoiceBaseProcessor with docService set to the
 * other-invoice service from ServiceLocator.
 */
package app.processor2;

import android.content.Context;
import android.content.Intent;

import app.sales.ServiceLocator;

public class DeleteOtherInvoiceProcessor extends
        DeleteInvoiceBaseProcessor {

    public DeleteOtherInvoiceProcessor(Context context, Intent intent) {
        super(context, intent);
        docService = ServiceLocator.getOtherInvoiceService();
    }

}
