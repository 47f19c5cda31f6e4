/*
 * Deletes a return invoice. It keeps DeleteInvoiceBaseProcessor's GUID handling and InvoiceId
 * request but uses the return invoice service and its own operation.
 */
package app.processor2;

import android.content.Context;
import android.content.Intent;

import app.network.ApiRequest;
import app.sales.ServiceLocator;

public class DeleteReturnInvoiceProcessor extends
        DeleteInvoiceBaseProcessor {

    public DeleteReturnInvoiceProcessor(Context context, Intent intent) {
        super(context, intent);
        docService = ServiceLocator.getReturnInvoiceService();
    }

    @Override
    public ApiRequest.ApiOperation getRequestType() {
        return ApiRequest.ApiOperation.DeleteReturnInvoice;
    }

}
