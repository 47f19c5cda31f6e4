package app.processors;

import app.http.CoaAwareProcessor;
import app.model2.Document5;
import app.model2.NamedEntry;
import app.model2.Reminder;
import app.network.ApiRequest;
import app.sales.ServiceLocator;
import app.service.DocumentRepository;
import app.service.StockService;
import app.session.ServerSession;
import app.session.ServerSessionProvider;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.processor.model.GarlaToInstanceResponseResult;
import com.sg.norsalor.processor.model.GarlaToInstanceResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends every customer survey instance in one request (the tour's send step that SendTourProcessor waits for as
 * "SubmitGarlaToInstancesProcessor") and records each returned status as SubmitGarlaToInstanceProcessor does for
 * one instance: "5" while sending, "0" with the server id once accepted.
 */
public class CustomerDataProcessor extends
        CoaAwareProcessor<List<Document5>, GarlaToInstanceResult[], GarlaToInstanceResponseResult[]> {

    private ServerSession session = ServerSessionProvider.getInstance();
    private StockService dataRepository = ServiceLocator.getStockService();
    private DocumentRepository surveyRepository = ServiceLocator.getDocumentRepository();
    private List<Document5> instances;

    public CustomerDataProcessor(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    public String getTitle() {
        return "Sending customer survey instances";
    }

    @Override
    public String getProcessorName() {
        return "SubmitGarlaToInstancesProcessor";
    }

    @Override
    public List<String> getRequiredStatuses() {
        return new ArrayList<>();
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
    public List<Document5> loadInput() throws BusinessException {
        instances = surveyRepository.listHeaders();
        NamedEntry status = dataRepository.findAddress("CUSTOMER_SURVEY_STATUS_TYPE", String.valueOf(5));
        for (Document5 instance : instances) {
            surveyRepository.moveItem(instance.getId(), status.getId());
        }
        return instances;
    }

    @Override
    public GarlaToInstanceResult[] toRequest(List<Document5> data) {
        List<GarlaToInstanceResult> request = new ArrayList<>();
        for (Document5 instance : data) {
            GarlaToInstanceResult result = new GarlaToInstanceResult();
            result.fromData(instance);
            request.add(result);
        }
        return request.toArray(new GarlaToInstanceResult[0]);
    }

    @Override
    public GarlaToInstanceResponseResult[] sendRequest(GarlaToInstanceResult[] request) {
        ApiRequest<GarlaToInstanceResult[]> submitRequest = new ApiRequest<>();
        submitRequest.setBody(request);
        submitRequest.setType(GarlaToInstanceResult[].class);
        submitRequest.setParams(ApiRequest.ApiOperation.SubmitGarlaToInstances);
        return session.executeAs(submitRequest, GarlaToInstanceResponseResult[].class);
    }

    @Override
    public boolean validateResult(GarlaToInstanceResponseResult[] results) throws BusinessException {
        for (GarlaToInstanceResponseResult result : results) {
            if (result.getStatus() == 0) {
                Reminder reminder = new Reminder();
                reminder.setGuid(result.getClientId());
                reminder.setSrvPk(result.getId());
                reminder.setStatus(dataRepository.findAddress("CUSTOMER_SURVEY_STATUS_TYPE", String.valueOf(0)));
                surveyRepository.saveDocument(reminder);
            }
        }
        return true;
    }
}
