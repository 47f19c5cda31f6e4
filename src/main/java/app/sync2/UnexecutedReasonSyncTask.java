/*
 * Fetches the reasons for unexecuted activities from the server for a time window and saves them
 * through DocumentService2. fetchPage first takes the server session's current time as toDate. It
 * then builds a request whose FromDate header comes from the repository's stored sync date and
 * whose ToDate header is that time. convert maps each reason to ProductRef, and store saves the
 * list together with the same toDate. prepare calls the repository's prepareReasonSync.
 */
package app.sync2;

import android.content.Context;
import android.content.Intent;

import app.http.ConnectedProcessor;
import app.sales.ServiceLocator;
import app.model2.ProductRef;
import app.network.ApiRequest;
import app.service.DocumentService2;
import app.session.ServerSession;
import app.session.ServerSessionProvider;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.UnexecutedActivityReason;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnexecutedReasonSyncTask extends ConnectedProcessor<List<ProductRef>, UnexecutedActivityReason[]> {
    private ServerSession httpClient;
    DocumentService2 reasonRepository;
    private int reasonCount;
    /**
     * Null until fetchPage runs; buildRequest and store both read it, so fetchPage must come
     * before either of them.
     */
    private Long toDate;

    public UnexecutedReasonSyncTask(Context context, Intent intent) {
        super(context, intent);
        httpClient = ServerSessionProvider.getInstance();
        reasonRepository = ServiceLocator.getDocumentService2();
    }

    private ApiRequest<UnexecutedActivityReason[]> buildRequest() {
        // getReasonsSyncDate must not return null here, or toString below throws before any request
        // is sent.
        Long fromDate = reasonRepository.getReasonsSyncDate();

        ApiRequest<UnexecutedActivityReason[]> request = new ApiRequest<>();
        request.setParams(ApiRequest.ApiOperation.UnexecutedActivity);
        request.setType(UnexecutedActivityReason[].class);
        Map<ApiRequest.RequestKey, String> headers = new HashMap<>();
        // Both bounds are sent as the decimal string of a millisecond Long.
        headers.put(ApiRequest.RequestKey.FromDate, fromDate.toString());
        headers.put(ApiRequest.RequestKey.ToDate, toDate.toString());
        request.setHeaders(headers);
        return request;
    }

    @Override
    public UnexecutedActivityReason[] fetchPage() throws CommunicationException, ServerBizException {
        // Taken from the server session rather than the device clock, and kept in a field so that
        // store saves exactly the upper bound that was requested.
        toDate = httpClient.getCurrentTimeMillis();
        ApiRequest<UnexecutedActivityReason[]> request = buildRequest();
        UnexecutedActivityReason[] response = httpClient.execute(request);
        // Counts the reasons received in this single response.
        reasonCount = response.length;
        return response;
    }

    @Override
    public int getTitleRes() {
        return R.string.unexecuted_reason_receive_success_title;
    }

    @Override
    public String getTag() {
        StringBuilder builder = new StringBuilder();
        // This is a fixed tag string; its text says the receive failed even though it does not
        // depend on the outcome.
        builder.append("Receiving not do reason data failed.");
        return (builder.toString());
    }

    @Override
    public String getKey() {
        return ("UnexecutedActivityReasonProcessor");
    }

    @Override
    public List<String> getRequiredStatuses() {
        return new ArrayList<String>();
    }

    @Override
    public int getStartRes() {
        return R.string.fetching_unexecuted_reason;
    }

    @Override
    public int getProcessedCount() {
        return reasonCount;
    }

    @Override
    public void prepare() throws BusinessException {
        reasonRepository.prepareReasonSync();
    }

    @Override
    public List<ProductRef> convert(UnexecutedActivityReason[] response) {
        List<ProductRef> dataList = new ArrayList<>();
        for (UnexecutedActivityReason reason : response) {
            dataList.add(reason.toData());
        }
        return dataList;

    }

    @Override
    public void store(List<ProductRef> response) throws BusinessException {
        // Passes the toDate that fetchPage set, so the saved value matches the ToDate header that
        // was sent.
        reasonRepository.saveReasons(response, toDate);

    }
}
