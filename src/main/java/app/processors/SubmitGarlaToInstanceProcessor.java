/*
 * Sends one stored survey instance to the server and tracks its submission through status codes in
 * the CUSTOMER_SURVEY_STATUS_TYPE lookup. The constructor tries to load the instance, and
 * loadInput retries if needed and moves it to code "5". sendRequest posts it with a
 * SuppressWarnings header and keeps the response. validateResult saves a Reminder with the server
 * id and code "0" on response status 0, and otherwise moves the instance to code "7", as
 * onServerError also does. createResultIntent returns null until sendRequest has stored a
 * response.
 */
package app.processors;

import app.sales.ServiceLocator;

import app.http.CoaAwareProcessor;

import app.model2.Document5;
import app.model2.NamedEntry;
import app.model2.Reminder;

import app.network.ApiRequest;

import app.service.DocumentRepository;
import app.service.StockService;

import app.session.ServerSession;
import app.session.ServerSessionProvider;

import app.ui.helpers.UiHelper;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.processor.model.GarlaToInstanceResponseResult;
import com.sg.norsalor.processor.model.GarlaToInstanceResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubmitGarlaToInstanceProcessor extends
        CoaAwareProcessor<Document5, GarlaToInstanceResult, GarlaToInstanceResponseResult> {
    private ServerSession settings = ServerSessionProvider.getInstance();
    private StockService dataRepository = ServiceLocator.getStockService();
    private DocumentRepository surveyRepository = ServiceLocator.getDocumentRepository();
    private Document5 surveyInstance;
    /**
     * The value is -1 when the csInstanceId extra is missing.
     */
    private Long instanceId;
    /**
     * Read from the intent with a false default, so it is never null.
     */
    private Boolean fromTourProcessor;
    /**
     * Set only by sendRequest. createResultIntent uses its null value to mean no response yet.
     */
    private GarlaToInstanceResponseResult responseResult;

    public SubmitGarlaToInstanceProcessor(Context context, Intent intent) {
        super(context, intent);
        instanceId = intent.getLongExtra("csInstanceId", -1L);
        try {
            // If the lookup fails, only an error dialog is shown. surveyInstance then stays null
            // until loadInput repeats the lookup.
            surveyInstance = surveyRepository.findHeader(instanceId);
        } catch (BusinessException e) {
            UiHelper.showErrorDialog(context, R.string.msg_error_title, R.string.msg_error_data_is_in_use);
        }
        fromTourProcessor = intent.getBooleanExtra("SURVEY_IS_FROM_TOUR_PROCESSOR", false);
    }

    @Override
    public Intent createResultIntent() {
        // No result intent is produced until a response exists.
        if (responseResult == null) {
            return null;
        }
        Intent intent = new Intent();
        // The intent carries the response's client id and its converted data.
        intent.putExtra("SURVEY_INSTANCE_GUID", responseResult.getClientId());
        intent.putExtra("SURVEY_PROCESSOR_RESULT", responseResult.toData());
        return intent;
    }

    @Override
    public String getTitle() {
        return "Sending customer survey instance";
    }

    @Override
    public String getProcessorName() {
        return "SubmitGarlaToInstanceProcessor";
    }

    @Override
    public List<String> getRequiredStatuses() {
        return new ArrayList<>();
    }

    @Override
    public GarlaToInstanceResponseResult sendRequest(GarlaToInstanceResult request) {

        ApiRequest<GarlaToInstanceResult> submitInstanceRequest = new ApiRequest<>();
        submitInstanceRequest.setBody(request);
        submitInstanceRequest.setType(GarlaToInstanceResult.class);
        submitInstanceRequest
                .setParams(ApiRequest.ApiOperation.SubmitGarlaToInstance);
        Map<ApiRequest.RequestKey, String> headers = new HashMap<>();
        // The extra is read at send time and defaults to false.
        boolean suppressWarnings = intent.getBooleanExtra("SUPPRESS_WARNINGS", false);
        headers.put(ApiRequest.RequestKey.SuppressWarnings, String.valueOf(suppressWarnings));

        submitInstanceRequest.setHeaders(headers);
        responseResult = settings.executeAs(submitInstanceRequest,
                GarlaToInstanceResponseResult.class);

        return responseResult;

    }

    @Override
    public int getStartMessageRes() {
        return R.string.msg_submit_customer_survey_instance_start;
    }

    @Override
    public int getSuccessMessageRes() {
        return R.string.msg_submit_customer_survey_instance_success;
    }

    @Override
    public void onServerError(String phrase) throws BusinessException {
        // The base handling runs first, then the instance is moved to status code "7".
        super.onServerError(phrase);

        NamedEntry status = dataRepository.findAddress("CUSTOMER_SURVEY_STATUS_TYPE",
                String.valueOf(7));
        surveyRepository.moveItem(surveyInstance.getId(), status.getId());
    }

    @Override
    public GarlaToInstanceResult toRequest(Document5 data) {
        GarlaToInstanceResult instance = new GarlaToInstanceResult();
        instance.fromData(data);
        return instance;
    }

    @Override
    public Document5 loadInput() throws BusinessException {
        // The lookup is repeated only when the constructor's attempt left the instance null.
        if (surveyInstance == null) {
            surveyInstance = surveyRepository.findHeader(instanceId);
        }
        // The instance moves to code "5" before it is returned for conversion and sending.
        NamedEntry status = dataRepository.findAddress("CUSTOMER_SURVEY_STATUS_TYPE",
                String.valueOf(5));
        surveyRepository.moveItem(surveyInstance.getId(), status.getId());

        return surveyInstance;
    }

    @Override
    public boolean validateResult(GarlaToInstanceResponseResult result)
            throws BusinessException {

        // Status 0 takes the success branch. The Reminder takes the response's client id as its
        // guid and the server id as its srvPk.
        if (result.getStatus() == 0) {
            Reminder reminder = new Reminder();
            reminder.setGuid(result.getClientId());
            reminder.setSrvPk(result.getId());

            NamedEntry status = dataRepository.findAddress("CUSTOMER_SURVEY_STATUS_TYPE",
                    String.valueOf(0));
            reminder.setSrvPk(result.getId());
            reminder.setStatus(status);
            surveyRepository.saveDocument(reminder);
        } else {
            NamedEntry status = dataRepository.findAddress("CUSTOMER_SURVEY_STATUS_TYPE",
                    String.valueOf(7));
            surveyRepository.moveItem(surveyInstance.getId(), status.getId());
            if (result.getStatus() == 1) {
                // warnings
                String message = "";
                // The warnings are joined into one string, each followed by a newline.
                for (String warn : result.getWarnings()) {
                    message += warn + "\n";
                }
            } else if (result.getStatus() == 2) {
                showError(getContext().getString(2131886908), true);
            }
            // Only when the intent flagged a tour origin does the callback also show the failure
            // title and message.
            if (fromTourProcessor) {
                callback.showTitleRes(getContext(), R.string.msg_customer_survey_submit_fail, R.string.fail_submitting_survey);

            }
        }

        // Every path that does not throw returns true, including the non-zero statuses.
        return true;
    }
}
