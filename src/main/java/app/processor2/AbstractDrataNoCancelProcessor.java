/*
 * Runs a server call for one sales doc named by docGuid and records local progress through
 * drataNoService. loadInput marks the doc with SENDING_SALES_DOC_TYPE code "7" and returns its
 * GUID. sendRequest posts the DocId under the operation a subclass picks in getRequestType.
 * onServerError resets the code to "2". validateResult stores checkClientCode's answer in
 * cancelled, which createResultIntent reports as SALES_DOC_CANCELLED. The signatures chain:
 * loadInput returns the String toRequest takes, and toRequest's DocId is what sendRequest takes.
 */
package app.processor2;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.processor.model.DocId;

import app.http.CoaAwareProcessor;
import app.service.SaleService;
import app.network.ApiRequest;
import app.session.ServerSession;
import app.session.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

/**
 * Base processor that cancels a sales doc on the server.
 */
public abstract class AbstractDrataNoCancelProcessor extends
        CoaAwareProcessor<String, DocId, Void> {

    /**
     * Obtained when the field initialisers run, which is before any subclass constructor body.
     */
    private ServerSession serviceClient = ServiceLocator.getInstance();
    protected SaleService drataNoService;
    protected String docGuid, guidValue;
    /**
     * Stays false until validateResult runs, so an intent built before then reports false.
     */
    private boolean cancelled;

    /**
     * Subclasses must assign docGuid and drataNoService in their own constructors; every
     * lifecycle method below dereferences them.
     */
    public AbstractDrataNoCancelProcessor(Context context, Intent intent) {
        super(context, intent);
    }

    /**
     * Supplies the operation that sendRequest puts into the request params.
     */
    public abstract ApiRequest.ApiOperation getRequestType();

    @Override
    public Intent createResultIntent() {
        Intent intent = new Intent();
        intent.putExtra("SALES_DOC_CANCELLED", cancelled);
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
        // Runs after the base class's own handling and replaces the "7" set by loadInput with "2".
        drataNoService.setClientNames(docGuid, "SENDING_SALES_DOC_TYPE", "2");
    }

    public ServerSession getSender() {
        return serviceClient;
    }

    @Override
    public String loadInput() {
        drataNoService.setClientNames(docGuid, "SENDING_SALES_DOC_TYPE", "7");
        return docGuid;
    }

    @Override
    public boolean validateResult(Void aVoid) throws BusinessException {
        // The outcome reaches callers only through this flag in the result intent, because the
        // method returns true whatever checkClientCode answers.
        cancelled = drataNoService.checkClientCode(docGuid, false);
        return true;
    }

    @Override
    public Void sendRequest(DocId docId) {
        final ApiRequest<DocId> request = new ApiRequest<>();
        request.setParams(getRequestType());
        request.setBody(docId);
        // Passing Void.class means no response body is read, and the method returns null in every
        // case.
        getSender().executeAs(request, Void.class);
        return null;
    }

}
