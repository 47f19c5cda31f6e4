/*
 * Fetches all tracking factors in one request with no headers, converts each to a KeyedReference
 * and saves the list through the repository. prepare marks the stored tracking factors as deleted.
 * fetchPage records how many factors arrived so that getProcessedCount can report it. The key
 * returned by getKey is the name other processors list as required.
 */
package app.sync3;

import app.model2.KeyedReference;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.TrackingFactor;

import java.util.ArrayList;
import java.util.List;

import app.service.SalesService;
import app.http.ConnectedProcessor;
import app.network.ApiRequest;
import app.network.ApiRequest.ApiOperation;
import app.session.ServerSession;
import app.session.ServerSessionProvider;
import app.session.ServiceLocator;

public class TrackingFactorProcessor extends
        ConnectedProcessor<List<KeyedReference>, TrackingFactor[]> {

	private SalesService repository = ServiceLocator.getSalesService();
    private ServerSession service = ServerSessionProvider.getInstance();
    /**
     * Set by fetchPage to the number of factors received, and 0 before any fetch.
     */
    private int count;

    public TrackingFactorProcessor(Context context, Intent intent) {
        super(context, intent);

    }

    private ApiRequest<TrackingFactor[]> buildRequest() {
        ApiRequest<TrackingFactor[]> request = new ApiRequest<TrackingFactor[]>();
        request.setParams(ApiOperation.TrackingFactors);
        request.setType(TrackingFactor[].class);
        return request;
    }

    @Override
    public TrackingFactor[] fetchPage() throws CommunicationException,
            ServerBizException {

        ApiRequest<TrackingFactor[]> request = buildRequest();
        TrackingFactor[] response = service.execute(request);
        count = response.length;
        return response;
    }

    @Override
    public int getTitleRes() {
        return R.string.tracking_factor_title;
    }

    @Override
    public String getTag() {
        return "Receiving Tracking Factor Data.";
    }

    @Override
    public String getKey() {
        return "TrackingFactorProcessor";
    }

    @Override
    public List<String> getRequiredStatuses() {
        // Returns an empty list rather than null, so no required processors are declared.
        return new ArrayList<String>();
    }

    @Override
    public int getStartRes() {
        return R.string.tracking_factor_start;
    }

    @Override
    public int getProcessedCount() {
        return count;
    }

    @Override
    public void prepare() throws BusinessException {
        // Existing tracking factors are marked deleted through the repository, not removed.
        repository.markTrackingFactorsDeleted();
    }

    @Override
    public List<KeyedReference> convert(final TrackingFactor[] items) {

        List<KeyedReference> result = new ArrayList<KeyedReference>();
        for (TrackingFactor trackingFactor : items) {
            result.add(trackingFactor.toData());
        }
        return result;
    }

    @Override
    public void store(final List<KeyedReference> items) throws BusinessException {
    	// The converted tracking factor references are handed to the repository's saveVisits in a
    	// single call.
    	repository.saveVisits(items);
    }


}
