/*
 * Deletes one container doc, named by docGuid, on the server while tracking its local send state
 * in containerService. loadInput sets SENDING_SALES_DOC_TYPE to "5" and returns the GUID.
 * sendRequest posts the DocId under the subclass's getRequestType operation. onServerError sets
 * the code to "2". validateResult keeps checkClientCode's answer in lanriMexDeleted, which
 * createResultIntent reports as CONTAINER_DOC_DELETED. Subclasses supply docGuid,
 * containerService, the DocId type and the operation.
 */
package app.processor2;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.processor.model.DocId;

import java.util.ArrayList;
import java.util.List;

import app.http.CoaAwareProcessor;
import app.service.ProviderService;
import app.network.ApiRequest;
import app.session.ServerSession;
import app.session.ServiceLocator;

/**
 * Base processor that deletes a container doc on the server.
 */
public abstract class AbstractLanriMexDeleteProcessor extends
        CoaAwareProcessor<String, DocId, Void> {

    /**
     * Obtained during field initialisation, before a subclass constructor body runs.
     */
    private ServerSession serviceClient = ServiceLocator.getInstance();
    protected ProviderService containerService;
    /**
     * Must be set by the subclass constructor, since loadInput, onServerError and validateResult
     * all pass it to containerService.
     */
    protected String docGuid;
    private boolean lanriMexDeleted;

    /**
     * Leaves docGuid and containerService null. DeleteContainerDeliveryProcessor and
     * DeleteContainerReturnProcessor fill them from the intent and ServiceLocator right after this
     * call.
     */
    public AbstractLanriMexDeleteProcessor(Context context, Intent intent) {
        super(context, intent);
    }

    /**
     * Names the operation that sendRequest sets as the request params.
     */
    public abstract ApiRequest.ApiOperation getRequestType();

    @Override
    public Intent createResultIntent() {
        Intent intent = new Intent();

        intent.putExtra("CONTAINER_DOC_DELETED", lanriMexDeleted);

        return intent;
    }

    @Override
    public List<String> getRequiredStatuses() {
        // no statuses used in this processor
        return new ArrayList<String>();
    }

    @Override
    public void onServerError(String serverError) throws BusinessException {
        super.onServerError(serverError);
        // Runs after the base handling and overwrites the "5" that loadInput set.
        containerService.setClientNames(docGuid, "SENDING_SALES_DOC_TYPE", "2");
    }

    public ServerSession getServiceClient() {
        return serviceClient;
    }

    @Override
    public String loadInput() {
        containerService.setClientNames(docGuid, "SENDING_SALES_DOC_TYPE", "5");
        return docGuid;
    }

    /**
     * Always returns true; whether the doc is actually deleted is reported only through
     * lanriMexDeleted.
     */
    @Override
    public boolean validateResult(Void aVoid) throws BusinessException {
        lanriMexDeleted = containerService.checkClientCode(docGuid, false);
        return true;
    }

    @Override
    public Void sendRequest(DocId docId) {
        final ApiRequest<DocId> request = new ApiRequest<>();
        request.setParams(getRequestType());
        request.setBody(docId);
        // With Void.class no response body is read, and null is returned.
        getServiceClient().executeAs(request, Void.class);
        return null;
    }
}
