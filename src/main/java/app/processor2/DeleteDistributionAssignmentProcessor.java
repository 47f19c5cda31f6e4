/*
 * Deletes a distribution assignment on the server while moving its local status through
 * DISTRIBUTION_ASSIGNMENT_STATUS_TYPE codes. loadInput reads the local id and server key from the
 * intent, sets code "8" and returns the server key, which toRequest passes through unchanged.
 * sendRequest sends that key as the body and as the DistributionAssignmentId header, and keeps the
 * response. validateResult maps the response status to a local code, onServerError sets "10", and
 * createResultIntent returns the kept status. assignmentId must be set by loadInput before the
 * later steps use it.
 */
package app.processor2;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.processor.model.DeleteDistributionAssignmentResponseResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.http.CoaAwareProcessor;
import app.model2.NamedEntry;
import app.sales.ServiceLocator;
import app.service.ReceiptRepository;
import app.service.StockService;
import app.network.ApiRequest;
import app.session.ServerSession;

public class DeleteDistributionAssignmentProcessor extends
        CoaAwareProcessor<Long, Long, DeleteDistributionAssignmentResponseResult> {

    /**
     * assignmentId is the id passed to assignmentService for status updates, and assignmentSrvPk
     * is the key sent to the server. Both stay null until loadInput runs.
     */
    private Long assignmentSrvPk, assignmentId;
    private ServerSession serviceClient = app.session.ServiceLocator.getInstance();
    private ReceiptRepository assignmentService = ServiceLocator.getDistributionAssignmentService();
    private StockService referenceService = ServiceLocator.getReferenceService();
    /**
     * Set by sendRequest. createResultIntent reads its status, so the intent can only be built
     * after a response has been stored.
     */
    protected DeleteDistributionAssignmentResponseResult assignmentResult;

    public DeleteDistributionAssignmentProcessor(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    public Intent createResultIntent() {
        Intent intent = new Intent();

        intent.putExtra("DISTRIBUTION_ASSIGNMENT_STATUS_CODE", assignmentResult.getStatus());

        return intent;
    }

    @Override
    public String getTitle() {
        return "deleting distribution assignment";
    }

    @Override
    public String getProcessorName() {
        return "DeleteDistributionAssignmentProcessor";
    }

    @Override
    public List<String> getRequiredStatuses() {
        return null;
    }

    @Override
    public int getStartMessageRes() {
        return 2131886686;
    }

    @Override
    public int getSuccessMessageRes() {
        return 2131886687;
    }

    @Override
    public void onServerError(String serverError) throws BusinessException {
        super.onServerError(serverError);

        final NamedEntry teedStatus = referenceService.findAddress("DISTRIBUTION_ASSIGNMENT_STATUS_TYPE", "10");
        assignmentService.updateAssignmentStatus(assignmentId, teedStatus);
    }

    @Override
    public Long toRequest(Long request) {
        return request;
    }

    @Override
    public Long loadInput() throws BusinessException {
        // The casts expect Long values. A missing extra gives null.
        assignmentId = (Long) intent.getSerializableExtra("DISTRIBUTION_ASSIGNMENT_ID");
        assignmentSrvPk = (Long) intent.getSerializableExtra("DISTRIBUTION_ASSIGNMENT_SRV_PK");
        final NamedEntry teedstatus = referenceService.findAddress("DISTRIBUTION_ASSIGNMENT_STATUS_TYPE", "8");
        // The local status changes before any network call, so a failed send leaves code "8" until
        // onServerError replaces it with "10".
        assignmentService.updateAssignmentStatus(assignmentId, teedstatus);
        return assignmentSrvPk;
    }

    @Override
    public boolean validateResult(DeleteDistributionAssignmentResponseResult result) throws BusinessException {
        // Status mapping: 0 sets code "9", 1 sets "8" again, and 2 sets "10". Any other value
        // leaves the local status untouched, and the method returns true in every case. For
        // example, a response status of 2 gives the same code "10" that onServerError uses.
        if (result.getStatus() == 0) {
            final NamedEntry doneStatus = referenceService.findAddress("DISTRIBUTION_ASSIGNMENT_STATUS_TYPE", "9");
            assignmentService.updateAssignmentStatus(assignmentId, doneStatus);
        }
        if (result.getStatus() == 1) {
            final NamedEntry teedstatus = referenceService.findAddress("DISTRIBUTION_ASSIGNMENT_STATUS_TYPE", "8");
            assignmentService.updateAssignmentStatus(assignmentId, teedstatus);
        }
        if (result.getStatus() == 2) {
            final NamedEntry waiteddstatus = referenceService.findAddress("DISTRIBUTION_ASSIGNMENT_STATUS_TYPE", "10");
            assignmentService.updateAssignmentStatus(assignmentId, waiteddstatus);
        }
        return true;
    }

    @Override
    public DeleteDistributionAssignmentResponseResult sendRequest(
            Long request) {
        final ApiRequest<Long> apiRequest = new ApiRequest<>();
        final Map<ApiRequest.RequestKey, String> params = new HashMap<>();
        apiRequest.setBody(request);
        apiRequest.setType(Long.class);
        apiRequest.setParams(ApiRequest.ApiOperation.DeleteDistributionAssignment);
        // The same key also goes into the header map under DistributionAssignmentId, as
        // Long.toString's decimal text, for example 42 becomes "42".
        params.put(ApiRequest.RequestKey.DistributionAssignmentId, request.toString());
        apiRequest.setHeaders(params);
        // Kept in the field as well as returned, because createResultIntent reads it later and
        // takes no parameter.
        assignmentResult = serviceClient.executeAs(apiRequest,
                DeleteDistributionAssignmentResponseResult.class);
        return assignmentResult;
    }
}
