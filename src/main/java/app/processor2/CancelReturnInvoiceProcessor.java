/*
 * Cancels a return invoice in the same way as the invoice cancel, reading the GUID and cancel
 * reason from the intent. It picks the return invoice service itself as drataNoService and sends
 * the CancelReturnInvoice operation. Its start and end messages are those of the sales invoice
 * cancel.
 */
package app.processor2;

import com.sg.norsalor.R;
import app.sales.ServiceLocator;
import app.network.ApiRequest;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.processor.model.DocId;

public class CancelReturnInvoiceProcessor extends AbstractDrataNoCancelProcessor {

    public CancelReturnInvoiceProcessor(Context context, Intent intent) {
        super(context, intent);
        this.drataNoService = ServiceLocator.getReturnInvoiceService();
        this.docGuid = intent.getStringExtra("SALES_DOC_GUID");
        this.guidValue = intent.getStringExtra("SALES_DOC_CANCEL_REASON");
    }

    @Override
    public DocId.CancelInvoice toRequest(String request) {
        // The first body field is the argument, and the second is the reason read in the
        // constructor.
        return new DocId.CancelInvoice(request, guidValue);
    }

    @Override
    public String getTitle() {
        return "Cancelling Return invoice";
    }

    @Override
    public String getProcessorName() {
        return "CancelReturnInvoiceProcessor";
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
        return ApiRequest.ApiOperation.CancelReturnInvoice;
    }

}
