/*
 * Deletes a container delivery doc by binding AbstractLanriMexDeleteProcessor to the container
 * delivery service and the DeleteContainerDeliveryDocument operation. The GUID read from
 * CONTAINER_DOC_GUID is wrapped in a LanriMexId.
 */
package app.processor2;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.processor.model.DocId;

import app.sales.ServiceLocator;
import app.network.ApiRequest;

public class DeleteContainerDeliveryProcessor extends
        AbstractLanriMexDeleteProcessor {

    public DeleteContainerDeliveryProcessor(Context context, Intent intent) {
        super(context, intent);
        // getStringExtra gives null when the extra is missing, and that null is then passed on to
        // the service and the request.
        docGuid = intent.getStringExtra("CONTAINER_DOC_GUID");
        // Comes from the app.sales ServiceLocator, not the app.session one that the base class
        // uses for its session.
        containerService = ServiceLocator.getContainerDeliveryService();
    }

    @Override
    public DocId.LanriMexId toRequest(String request) {
        return new DocId.LanriMexId(request);
    }

    @Override
    public String getTitle() {
        return "Deleting container delivery doc";
    }

    @Override
    public String getProcessorName() {
        return "DeleteContainerDeliveryDocProcessor";
    }

    @Override
    public int getStartMessageRes() {
        return 2131886669;
    }

    @Override
    public int getSuccessMessageRes() {
        return 2131886670;
    }

    @Override
    public ApiRequest.ApiOperation getRequestType() {
        return ApiRequest.ApiOperation.DeleteContainerDeliveryDocument;
    }

}
