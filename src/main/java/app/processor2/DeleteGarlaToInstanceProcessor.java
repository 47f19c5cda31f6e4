/*
 * Deletes a customer survey instance on the server and updates the local copy held by
 * garlaToService. The constructor reads the local id and the server key from the intent. loadInput
 * remembers the instance's current status, moves it to CUSTOMER_SURVEY_STATUS_TYPE "6" and returns
 * the server key as a string for toRequest to wrap. On a server error the instance is moved to the
 * status that findAddress returns for the remembered sort key. After a reply, validateResult
 * cancels the local document, sets status "4" and clears its server key.
 */
package app.processor2;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.processor.model.DocId;

import java.util.ArrayList;
import java.util.List;

import app.http.CoaAwareProcessor;
import app.model2.NamedEntry;
import app.model2.Reminder;
import app.sales.ServiceLocator;
import app.service.DocumentRepository;
import app.service.StockService;
import app.network.ApiRequest;
import app.session.ServerSession;

public class DeleteGarlaToInstanceProcessor extends CoaAwareProcessor<String, DocId, Void> {

    /**
     * Both are 0 when the intent lacks the extra, because getLongExtra returns the given default.
     */
    private Long csInstanceSrvPk, csInstanceId;
    /**
     * Filled by loadInput only when the loaded instance has a status, and otherwise left null.
     */
    private String instanceCode, instanceStatus;
    private ServerSession serviceClient = app.session.ServiceLocator.getInstance();
    private DocumentRepository garlaToService = ServiceLocator.getGarlaToService();
    private StockService referenceService = ServiceLocator.getReferenceService();

    public DeleteGarlaToInstanceProcessor(Context context, Intent intent) {
        super(context, intent);
        csInstanceId = intent.getLongExtra("csInstanceId", 0L);
        csInstanceSrvPk = intent.getLongExtra("csInstanceSrvPk", 0L);
    }

    @Override
    public Intent createResultIntent() {
        Intent intent = new Intent();
        intent.putExtra("csInstanceId", csInstanceId);
        return intent;
    }

    @Override
    public String getTitle() {
        return "Deleting customer survey instance";
    }

    @Override
    public String getProcessorName() {
        return "DeleteGarlaToInstanceProcessor";
    }

    @Override
    public List<String> getRequiredStatuses() {
        // no statuses used in this processor
        return new ArrayList<String>();
    }

    @Override
    public int getStartMessageRes() {
        return 2131886682;
    }

    @Override
    public int getSuccessMessageRes() {
        return 2131886683;
    }

    @Override
    public void onServerError(String serverError) throws BusinessException {
        super.onServerError(serverError);
        NamedEntry csStatus = referenceService.findAddress(
                "CUSTOMER_SURVEY_STATUS_TYPE", String.valueOf(instanceStatus));
        garlaToService.moveItem(csInstanceId, csStatus.getId());
    }

    @Override
    public DocId.GarlaToInstanceId toRequest(String request) {
        return new DocId.GarlaToInstanceId(request);
    }

    @Override
    public String loadInput() throws BusinessException {
        final NamedEntry csStatus = referenceService.findAddress(
                "CUSTOMER_SURVEY_STATUS_TYPE", String.valueOf(6));
        final Reminder instance = garlaToService.findDocumentById(csInstanceId);
        if (instance.getStatus() != null) {
            instanceCode = instance.getStatus().getCode();
            instanceStatus = instance.getStatus().getSortKey();
        }
        // The move happens only after the old status has been captured, which lets onServerError
        // look it up again.
        garlaToService.moveItem(csInstanceId, csStatus.getId());
        // A server key that defaulted to 0 is returned as "0".
        return String.valueOf(csInstanceSrvPk);
    }

    @Override
    public boolean validateResult(Void aVoid) throws BusinessException {
        Reminder reminder = null;
        // A lookup failure is handled the same as a missing instance: no local change is made and
        // the method still returns true.
        try {
            reminder = garlaToService.findDocumentById(csInstanceId);
        } catch (BusinessException businessException) {
            reminder = null;
        }

        if (reminder != null) {
            // The document is cancelled first. The same loaded object then gets status "4" and a
            // null server key, and updateDocument writes it back.
            garlaToService.cancelDocument(reminder.getId());
            final NamedEntry csStatus = referenceService.findAddress(
                    "CUSTOMER_SURVEY_STATUS_TYPE", String.valueOf(4));
            reminder.setStatus(csStatus);
            reminder.setSrvPk(null);
            garlaToService.updateDocument(reminder);
        }
        return true;
    }

    @Override
    public Void sendRequest(DocId request) {
        final ApiRequest<DocId> apiRequest = new ApiRequest<>();
        apiRequest.setParams(ApiRequest.ApiOperation.DeleteGarlaToInstance);
        apiRequest.setBody(request);
        serviceClient.executeAs(apiRequest, Void.class);
        return null;
    }

}
