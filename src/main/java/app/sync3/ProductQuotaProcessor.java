/*
 * Downloads product quotas for the current sales office in pages of 2000 records. Each page's
 * items are converted to LinkedPair and saved in one repository call. Unlike the price and product
 * processors, the request has no date window, and nothing is recorded after the last page. prepare
 * clears the sales cache through the repository.
 */
package app.sync3;

import app.model2.LinkedPair;
import app.http.PagedHttpProcessor;
import app.network.ApiRequest;
import app.network.ApiRequest.ApiOperation;
import app.network.ApiRequest.RequestKey;
import app.session.ServerSession;
import app.session.ServerSessionProvider;
import app.service.SalesService;
import app.session.ServiceLocator;
import app.util.SessionManager;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.ProductQuota;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductQuotaProcessor extends
        PagedHttpProcessor<List<LinkedPair>, List<ProductQuota>> {

    private ServerSession service = ServerSessionProvider.getInstance();
    private SalesService repository = ServiceLocator.getSalesService();
  
    public ProductQuotaProcessor(Context context, Intent intent) {
        super(context, intent);
    }

    /**
     * Builds the request with only the office id, the page offset and the page size as headers,
     * with no FromDate or ToDate.
     */
    private ApiRequest<ProductQuota[]> buildRequest() {
        ApiRequest<ProductQuota[]> request = new ApiRequest<ProductQuota[]>();
        request.setParams(ApiOperation.ProductsQuota);
        request.setType(ProductQuota[].class);

        Map<RequestKey, String> headers = new HashMap<RequestKey, String>();
        Long salesOfficeId = SessionManager.getInstance().getCurrentSalesOffice().getId();

        headers.put(RequestKey.id, salesOfficeId.toString());
        // FromIndex is the base class's page offset, and RecordCount limits each page to 2000
        // quotas.
        headers.put(RequestKey.FromIndex, String.valueOf(getPageOffset()));
        headers.put(RequestKey.RecordCount, String.valueOf(2000));
        
        request.setHeaders(headers);
        return request;
    }

    @Override
    public List<LinkedPair> convert(List<ProductQuota> items) {
        List<LinkedPair> result = new ArrayList<LinkedPair>();
        for (ProductQuota productQuota : items) {
            result.add(productQuota.toData());
        }
        return result;
    }

    @Override
    public void store(final List<LinkedPair> items) throws BusinessException {
    	// The whole converted page is handed to the repository in one call.
    	repository.saveProductQuotas(items);
    }

    @Override
    public List<ProductQuota> fetchPage() throws CommunicationException,
            ServerBizException {
        ApiRequest<ProductQuota[]> request = buildRequest();
        return Arrays.asList(service.execute(request));
    }

    @Override
    public int getTitleRes() {
        return R.string.quota_title;
    }

    @Override
    public String getTag() {
        return "Receiving Product Quota Data.";
    }

    @Override
    public String getKey() {
        return "ProductsQuotaProcessor";
    }

    @Override
    public List<String> getRequiredStatuses() {
        // Returns null, so no required processors are declared.
        return null;
    }

    @Override
    public int getStartRes() {
        return R.string.quota_start;
    }

    @Override
    public void prepare() throws BusinessException {
    	repository.clearSalesCache();

    }

    @Override
    public void onFinished() {

    }
}
