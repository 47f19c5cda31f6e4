package app.sync3;

import android.content.Context;
import android.content.Intent;

import app.di.factory.BizEntryPoint;
import app.http.ConnectedProcessor;
import app.model4.ProductExpirationCriticalIntervalData;
import app.network.ApiRequest;
import app.service.SalesPlanningService;
import app.session.ServerSessionProvider;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.product.ProductExpirationCriticalInterval;

import dagger.hilt.android.EntryPointAccessors;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the critical intervals of product expiry (days from, days to, colour) and stores them.
 */
public class ProductExpirationCriticalIntervalProcessor extends ConnectedProcessor<List<ProductExpirationCriticalIntervalData>, ProductExpirationCriticalInterval[]> {

    private final SalesPlanningService repository;
    private int count;

    public ProductExpirationCriticalIntervalProcessor(Context context, Intent intent) {
        super(context, intent);
        repository = EntryPointAccessors.fromApplication(context, BizEntryPoint.class).getProductSpecificationBiz();
    }

    @Override
    public ProductExpirationCriticalInterval[] fetchPage() throws CommunicationException, ServerBizException {
        ApiRequest<ProductExpirationCriticalInterval[]> request = new ApiRequest<>();
        request.setParams(ApiRequest.ApiOperation.GetProductExpirationCriticalInterval);
        request.setType(ProductExpirationCriticalInterval[].class);
        ProductExpirationCriticalInterval[] result = ServerSessionProvider.getInstance().execute(request);
        count = result.length;
        return result;
    }

    @Override
    public List<ProductExpirationCriticalIntervalData> convert(ProductExpirationCriticalInterval[] responseData) {
        List<ProductExpirationCriticalIntervalData> result = new ArrayList<>();
        for (ProductExpirationCriticalInterval item : responseData) {
            result.add(item.toData());
        }
        return result;
    }

    @Override
    public void prepare() throws BusinessException {
        // the received intervals replace the stored ones (the mapper gives each the id 0)
        repository.deleteExpired();
    }

    @Override
    public void store(List<ProductExpirationCriticalIntervalData> data) throws BusinessException {
        repository.saveIntervals(data);
    }

    @Override
    public int getProcessedCount() {
        return count;
    }

    @Override
    public String getKey() {
        return "ProductExpirationCriticalIntervalProcessor";
    }

    @Override
    public List<String> getRequiredStatuses() {
        return null;
    }

    @Override
    public int getTitleRes() {
        return R.string.product_expiration_critical_intervals;
    }

    @Override
    public int getStartRes() {
        return R.string.start_receiving_product_expiration_critical_intervals;
    }

    @Override
    public String getTag() {
        return "Receiving product_expiration_critical_intervals data.";
    }
}
