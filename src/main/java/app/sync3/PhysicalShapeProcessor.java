package app.sync3;

import android.content.Context;
import android.content.Intent;

import app.di.factory.BizEntryPoint;
import app.http.ConnectedProcessor;
import app.model4.PhysicalShapeLookupData;
import app.network.ApiRequest;
import app.service.SalesPlanningService;
import app.session.ServerSessionProvider;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.product.PhysicalShapeLookup;

import dagger.hilt.android.EntryPointAccessors;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the physical shapes (pharma lookup) and stores them by their codes.
 */
public class PhysicalShapeProcessor extends ConnectedProcessor<List<PhysicalShapeLookupData>, PhysicalShapeLookup[]> {

    private final SalesPlanningService repository;
    private int count;

    public PhysicalShapeProcessor(Context context, Intent intent) {
        super(context, intent);
        repository = EntryPointAccessors.fromApplication(context, BizEntryPoint.class).getProductSpecificationBiz();
    }

    @Override
    public PhysicalShapeLookup[] fetchPage() throws CommunicationException, ServerBizException {
        ApiRequest<PhysicalShapeLookup[]> request = new ApiRequest<>();
        request.setParams(ApiRequest.ApiOperation.GetPhysicalShapes);
        request.setType(PhysicalShapeLookup[].class);
        PhysicalShapeLookup[] result = ServerSessionProvider.getInstance().execute(request);
        count = result.length;
        return result;
    }

    @Override
    public List<PhysicalShapeLookupData> convert(PhysicalShapeLookup[] responseData) {
        List<PhysicalShapeLookupData> result = new ArrayList<>();
        for (PhysicalShapeLookup item : responseData) {
            result.add(item.toData());
        }
        return result;
    }

    @Override
    public void prepare() throws BusinessException {
    }

    @Override
    public void store(List<PhysicalShapeLookupData> data) throws BusinessException {
        repository.collectPhysicalShapeIds(data);
    }

    @Override
    public int getProcessedCount() {
        return count;
    }

    @Override
    public String getKey() {
        return "PhysicalShapeProcessor";
    }

    @Override
    public List<String> getRequiredStatuses() {
        return null;
    }

    @Override
    public int getTitleRes() {
        return R.string.physical_shapes;
    }

    @Override
    public int getStartRes() {
        return R.string.start_receiving_physical_shapes;
    }

    @Override
    public String getTag() {
        return "Receiving physical_shapes data.";
    }
}
