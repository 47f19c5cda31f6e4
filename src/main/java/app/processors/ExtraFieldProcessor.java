/*
 * Replaces the locally stored extra form fields with the server's full list in one unpaged
 * request. prepare clears the stored form items. fetchPage records the current sales office id and
 * session time, then fetches the fields. convert maps each field to a FormItem, and store saves
 * the items with that time and office id. store relies on fetchPage having set salesOfficeId and
 * lastSyncTime, which stay null until it runs.
 */
package app.processors;

import app.sales.ServiceLocator;

import app.http.ConnectedProcessor;

import app.model2.FormItem;

import app.network.ApiRequest;

import app.service.StockService;

import app.session.ServerSession;
import app.session.ServerSessionProvider;

import app.util.SessionManager;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.ExtraField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExtraFieldProcessor
        extends
        ConnectedProcessor<List<FormItem>, ExtraField[]> {
    private ServerSession settings = ServerSessionProvider.getInstance();
    private StockService dataRepository;
    /**
     * Equals the number of fields in the last response.
     */
    private int fieldCount;
    private Long salesOfficeId;
    /**
     * Taken from the session's current time just before the request and saved with the items.
     */
    private Long lastSyncTime;

    public ExtraFieldProcessor(Context context,
            Intent intent) {
        super(context, intent);
        dataRepository = ServiceLocator.getStockService();
    }

    public String getTag() {
        return "Receiving extra field data.";
    }

    public String getKey() {
        return "ExtraFieldProcessor";
    }

    public List<String> getRequiredStatuses() {
        return new ArrayList<>();
    }

    public int getStartRes() {
        return (R.string.start_processing_extra_fields);
    }

    @Override
    public int getProcessedCount() {
        return fieldCount;
    }

    @Override
    public void prepare() throws BusinessException {
        // Every stored form item is removed before the new list is saved.
        dataRepository.clearFormItems();
    }

    @Override
    public int getTitleRes() {
        return (R.string.processor_extra_field);
    }

    @Override
    public List<FormItem> convert(ExtraField[] items) {
        List<FormItem> formItems = new ArrayList<>();
        // The result has one FormItem per field, in response order.
        for (ExtraField field : items) {
            formItems.add(field.toData());
        }
        return formItems;
    }

    @Override
    public void store(List<FormItem> data) throws BusinessException {
        // The sync time and office id are the values captured by the latest fetchPage.
        dataRepository.saveFormItems(data, lastSyncTime, salesOfficeId);
    }

    @Override
    public ExtraField[] fetchPage() throws CommunicationException, ServerBizException {
        // The id of the current sales office is what gets stored with the fields.
        salesOfficeId = SessionManager.getInstance()
                .getCurrentSalesOffice().getId();
        lastSyncTime = settings.getCurrentTimeMillis();

        ApiRequest<ExtraField[]> request = createRequest();
        ExtraField[] result = settings.execute(request);

        // This counts fields; an empty response gives 0.
        fieldCount = result.length;
        return result;
    }

    private ApiRequest<ExtraField[]> createRequest() {
        ApiRequest<ExtraField[]> request = new ApiRequest<>();
        request.setParams(ApiRequest.ApiOperation.ExtraFields);
        request.setType(ExtraField[].class);
        // The request carries an empty header map: no date window, office or paging values.
        request.setHeaders(new HashMap<ApiRequest.RequestKey, String>());
        return request;
    }
}
