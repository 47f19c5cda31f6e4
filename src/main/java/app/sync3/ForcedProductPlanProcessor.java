package app.sync3;

import android.content.Context;
import android.content.Intent;

import app.di.factory.BizEntryPoint;
import app.http.ConnectedProcessor;
import app.model4.ForcedProductPlanData;
import app.network.ApiRequest;
import app.service.SalesPlanningService;
import app.session.ServerSessionProvider;
import app.util.SessionManager;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.product.ForcedProductPlan;

import dagger.hilt.android.EntryPointAccessors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives the forced product plans of the current sales office and stores each plan with its items.
 */
public class ForcedProductPlanProcessor extends ConnectedProcessor<List<ForcedProductPlanData>, ForcedProductPlan[]> {

    private final SalesPlanningService repository;
    private int count;

    public ForcedProductPlanProcessor(Context context, Intent intent) {
        super(context, intent);
        repository = EntryPointAccessors.fromApplication(context, BizEntryPoint.class).getProductSpecificationBiz();
    }

    @Override
    public ForcedProductPlan[] fetchPage() throws CommunicationException, ServerBizException {
        ApiRequest<ForcedProductPlan[]> request = new ApiRequest<>();
        request.setParams(ApiRequest.ApiOperation.ForcedProductPlan);
        request.setType(ForcedProductPlan[].class);
        Map<ApiRequest.RequestKey, String> headers = new HashMap<>();
        headers.put(ApiRequest.RequestKey.SalesOfficeId, String.valueOf(SessionManager.getInstance().getCurrentSalesOffice().getId()));
        request.setHeaders(headers);
        ForcedProductPlan[] result = ServerSessionProvider.getInstance().execute(request);
        count = result.length;
        return result;
    }

    @Override
    public List<ForcedProductPlanData> convert(ForcedProductPlan[] responseData) {
        List<ForcedProductPlanData> result = new ArrayList<>();
        for (ForcedProductPlan item : responseData) {
            result.add(item.toData());
        }
        return result;
    }

    @Override
    public void prepare() throws BusinessException {
    }

    @Override
    public void store(List<ForcedProductPlanData> data) throws BusinessException {
        for (ForcedProductPlanData plan : data) {
            long planId = repository.saveForcedProductPlan(plan);
            repository.saveForcedPlanItems(plan.getForcedProductPlanItems(), planId);
        }
    }

    @Override
    public int getProcessedCount() {
        return count;
    }

    @Override
    public String getKey() {
        return "ForcedProductPlanProcessor";
    }

    @Override
    public List<String> getRequiredStatuses() {
        return null;
    }

    @Override
    public int getTitleRes() {
        return R.string.forced_product_plans;
    }

    @Override
    public int getStartRes() {
        return R.string.start_receiving_forced_product_plans;
    }

    @Override
    public String getTag() {
        return "Receiving forced product plans data.";
    }
}
