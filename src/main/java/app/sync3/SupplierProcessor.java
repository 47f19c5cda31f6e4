package app.sync3;

import android.content.Context;
import android.content.Intent;

import app.di.factory.BizEntryPoint;
import app.http.ConnectedProcessor;
import app.model4.SupplierData;
import app.network.ApiRequest;
import app.service.SalesPlanningService;
import app.session.ServerSessionProvider;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.product.Supplier;

import dagger.hilt.android.EntryPointAccessors;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the suppliers (pharma) and stores them by their server keys.
 */
public class SupplierProcessor extends ConnectedProcessor<List<SupplierData>, Supplier[]> {

    private final SalesPlanningService repository;
    private int count;

    public SupplierProcessor(Context context, Intent intent) {
        super(context, intent);
        repository = EntryPointAccessors.fromApplication(context, BizEntryPoint.class).getProductSpecificationBiz();
    }

    @Override
    public Supplier[] fetchPage() throws CommunicationException, ServerBizException {
        ApiRequest<Supplier[]> request = new ApiRequest<>();
        request.setParams(ApiRequest.ApiOperation.GetSuppliers);
        request.setType(Supplier[].class);
        Supplier[] result = ServerSessionProvider.getInstance().execute(request);
        count = result.length;
        return result;
    }

    @Override
    public List<SupplierData> convert(Supplier[] responseData) {
        List<SupplierData> result = new ArrayList<>();
        for (Supplier item : responseData) {
            result.add(item.toData());
        }
        return result;
    }

    @Override
    public void prepare() throws BusinessException {
    }

    @Override
    public void store(List<SupplierData> data) throws BusinessException {
        repository.saveSupplierDataIds(data);
    }

    @Override
    public int getProcessedCount() {
        return count;
    }

    @Override
    public String getKey() {
        return "SupplierProcessor";
    }

    @Override
    public List<String> getRequiredStatuses() {
        return null;
    }

    @Override
    public int getTitleRes() {
        return R.string.suppliers;
    }

    @Override
    public int getStartRes() {
        return R.string.start_receiving_suppliers;
    }

    @Override
    public String getTag() {
        return "Receiving suppliers data.";
    }
}
