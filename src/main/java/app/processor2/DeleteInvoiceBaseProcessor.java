/*
 * Shared setup for invoice deletes. It reads the GUID from SALES_DOC_GUID into the inherited
 * docId, wraps it as an InvoiceId and uses the DeleteInvoice operation. Each concrete subclass
 * constructor chooses docService.
 */
package app.processor2;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.processor.model.DocId;

import app.network.ApiRequest;

public abstract class DeleteInvoiceBaseProcessor extends DrataNoSendProcessor {

    public DeleteInvoiceBaseProcessor(Context context, Intent intent) {
        super(context, intent);
        // Runs before a subclass constructor body, so subclasses only need to set docService.
        docId = intent.getStringExtra("SALES_DOC_GUID");
    }

    @Override
    public DocId.InvoiceId toRequest(String request) {
        return new DocId.InvoiceId(request);
    }

    @Override
    public String getTitle() {
        return "Deleting invoice";
    }

    @Override
    public String getProcessorName() {
        return "DeleteInvoiceProcessor";
    }

    @Override
    public int getStartMessageRes() {
        return 2131886695;
    }

    @Override
    public int getSuccessMessageRes() {
        return 2131886696;
    }

    @Override
    public ApiRequest.ApiOperation getRequestType() {
        return ApiRequest.ApiOperation.DeleteInvoice;
    }

}
