/*
 * Deletes a container return doc using the flow in AbstractLanriMexDeleteProcessor. It is backed
 * by the container return service and the DeleteContainerReturnDocument operation, and wraps the
 * GUID from CONTAINER_DOC_GUID in a LanriMexId.
 */
package app.processor2;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.processor.model.DocId;

import app.sales.ServiceLocator;
import app.network.ApiRequest;

public class DeleteContainerReturnProcessor extends
        AbstractLanriMexDeleteProcessor {

    public DeleteContainerReturnProcessor(Context context, Intent intent) {
        super(context, intent);
        // Reads the same extra key as the delivery variant, so the processor class the caller
        // picks, not the key, decides which service handles the GUID.
        docGuid = intent.getStringExtra("CONTAINER_DOC_GUID");
        containerService = ServiceLocator.getContainerReturnService();
    }

    @Override
    public DocId.LanriMexId toRequest(String docId) {
        return new DocId.LanriMexId(docId);
    }

    @Override
    public String getTitle() {
        return "Deleting container return doc";
    }

    @Override
    public String getProcessorName() {
        return "DeleteContainerReturnDocProcessor";
    }

    @Override
    public int getStartMessageRes() {
        return 2131886672;
    }

    @Override
    public int getSuccessMessageRes() {
        return 2131886673;
    }

    @Override
    public ApiRequest.ApiOperation getRequestType() {
        return ApiRequest.ApiOperation.DeleteContainerReturnDocument;
    }

}
