/*
 * Builds the cancel request for a sales invoice. The constructor copies the document GUID and the
 * cancel reason from the intent into the inherited docGuid and guidValue fields. toRequest pairs
 * its argument with that reason, and the request goes out as the CancelInvoice operation.
 */
package app.processor2;

import com.sg.norsalor.R;
import app.network.ApiRequest;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.processor.model.DocId;

/**
 * Cancels an invoice by GUID and reason. Subclasses must set drataNoService.
 */
public abstract class CancelInvoiceProcessor extends AbstractDrataNoCancelProcessor {

    public CancelInvoiceProcessor(Context context, Intent intent) {
        super(context, intent);
        this.docGuid = intent.getStringExtra("SALES_DOC_GUID");
        this.guidValue = intent.getStringExtra("SALES_DOC_CANCEL_REASON");
    }

    @Override
    public DocId.CancelInvoice toRequest(String request) {
        // A missing SALES_DOC_CANCEL_REASON extra leaves the reason null in the body.
        return new DocId.CancelInvoice(request, guidValue);
    }

    @Override
    public String getTitle() {
        return "Cancelling invoice";
    }

    @Override
    public String getProcessorName() {
        return "CancelInvoiceProcessor";
    }

    @Override
    public int getStartMessageRes() {
        return R.string.sales_doc_cancel_sales_invoice_start_message;
    }

    @Override
    public int getSuccessMessageRes() {
        return R.string.sales_doc_cancel_sales_invoice_end_message;
    }

    @Override
    public ApiRequest.ApiOperation getRequestType() {
        return ApiRequest.ApiOperation.CancelInvoice;
    }

}
