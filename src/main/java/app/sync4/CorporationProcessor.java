/*
 * Downloads the corporation record from the server and applies it as local configuration. prepare
 * marks the existing corporations deleted, and fetchPage requests the single Corporation object
 * and notes whether one came back. convert turns the record into a Document2, and store saves it,
 * persists the time zone, sets the HTTP timeout and calls a configuration hook on the application
 * when the record asks for a forced refresh. The processed count is 1 or 0, depending on whether
 * the server returned data.
 */
package app.sync4;

import app.dispatch.HttpClient;
import app.http.BaseHttpProcessor;
import app.model2.Document2;
import app.network.ApiRequest;
import app.service.StockService;
import app.session.ServerSession;
import app.session.ServiceLocator;
import app.util.DateTimeUtils;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.common.DistributionApplication;
import com.sg.norsalor.processor.model.Corporation;

import java.util.ArrayList;
import java.util.List;

public class CorporationProcessor extends BaseHttpProcessor<Document2, Corporation> {

    /**
     * Set to 1 when the last fetch returned a corporation and 0 otherwise; it is reported through
     * getProcessedCount.
     */
    private int dataFound;

    private ServerSession api = ServiceLocator.getInstance();
    private StockService dataManager = app.sales.ServiceLocator.getStockService();

    public CorporationProcessor(Context context, Intent intent) {
        super(context, intent);
    }

    private ApiRequest<Corporation> buildRequest() {
        ApiRequest<Corporation> request = new ApiRequest<>();
        request.setParams(ApiRequest.ApiOperation.Corporation);
        request.setType(Corporation.class);

        return request;
    }

    @Override
    public int getTitleRes() {
        return R.string.app_load_data_flow_corporation;
    }

    @Override
    public String getTag() {
        return "Receiving Corporation Data.";
    }

    @Override
    public String getKey() {
        return "CorporationProcessor";
    }

    @Override
    public List<String> getRequiredStatuses() {
        return new ArrayList<String>();
    }

    @Override
    public int getStartRes() {
        return R.string.app_load_data_corporation_start;
    }

    @Override
    public int getProcessedCount() {
        return dataFound;
    }

    @Override
    public String getSuccessMessage() {
        return getContext().getString(R.string.app_load_data_corporation_success);
    }

    @Override
    public void prepare() throws BusinessException {
        // Runs in the prepare step, so the stored corporations are already flagged as deleted
        // before the new record is saved.
        dataManager.markCorporationsDeleted();
    }

    @Override
    public Document2 convert(Corporation data) {
        return data.toData();
    }

    @Override
    public Corporation fetchPage() throws CommunicationException, ServerBizException {
        ApiRequest<Corporation> request = buildRequest();
        Corporation corporation = api.execute(request);

        // we need to check here if data was found in the server
        if(corporation != null) {
            // A non-null response counts as one processed record.
            dataFound = 1;
        } else {
            dataFound = 0;
        }

        return corporation;
    }

    @Override
    public void store(Document2 data) throws BusinessException {
        dataManager.setDocument(data);
        // Persists the server's time zone id and offset for later date handling.
        DateTimeUtils.saveTimeZone(data.getTimeZone(), data.getTimeZoneOffset());

        if(data.isForceRefresh()) {
            // The hook on the application instance is called only when the record's force-refresh
            // flag is set.
            DistributionApplication.getInstance().configureCrashlytics();
        }

        // The timeout is set through a static call on HttpClient, so it applies to requests made
        // after this store, not just this processor's.
        HttpClient.setTimeout(data.getTimeout());
    }
}
