/*
 * Deletes a PelriVoRequest by setting up DrataNoSendProcessor with the GUID from SALES_DOC_GUID,
 * the PelriVoRequest service and the DeletePelriVoRequest operation. The GUID is wrapped in a
 * PelriVoRequestId.
 */
package app.processor2;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.processor.model.DocId;

import app.sales.ServiceLocator;
import app.network.ApiRequest;

public class DeletePelriVoRequestProcessor extends DrataNoSendProcessor {

    public DeletePelriVoRequestProcessor(Context context, Intent intent) {
        super(context, intent);
        // getStringExtra returns null when SALES_DOC_GUID is missing, and the inherited docId then
        // stays null.
        docId = intent.getStringExtra("SALES_DOC_GUID");
        docService = ServiceLocator.getPelriVoRequestService();
    }

    @Override
    public DocId.PelriVoRequestId toRequest(String request) {
        return new DocId.PelriVoRequestId(request);
    }

    @Override
    public String getTitle() {
        return "Deleting PelriVoRequest";
    }

    @Override
    public String getProcessorName() {
        return "DeletePelriVoRequestProcessor";
    }

    @Override
    public int getStartMessageRes() {
        return 2131886715;
    }

    @Override
    public int getSuccessMessageRes() {
        return 2131886716;
    }

    @Override
    public ApiRequest.ApiOperation getRequestType() {
        return ApiRequest.ApiOperation.DeletePelriVoRequest;
    }

}
