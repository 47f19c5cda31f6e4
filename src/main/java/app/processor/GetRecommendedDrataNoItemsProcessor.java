package app.processor;

import android.content.Context;
import android.content.Intent;

import app.http.ConnectedProcessor;
import app.model2.Assignment;
import app.network.ApiRequest;
import app.network.ApiRequest.ApiOperation;
import app.network.ApiRequest.RequestKey;
import app.sales.ServiceLocator;
import app.service.PriceListService;
import app.session.ServerSession;
import app.session.ServerSessionProvider;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.RecommendationDoc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches the recommended sales-document items of a customer (CUSTOMER_SRV_PK) and stores the recommendation
 * documents.
 */
public class GetRecommendedDrataNoItemsProcessor extends ConnectedProcessor<List<Assignment>, RecommendationDoc[]> {

    private ServerSession service = ServerSessionProvider.getInstance();
    private PriceListService repository = ServiceLocator.getPriceListService();
    private Long customerSrvPk;
    private int count;

    public GetRecommendedDrataNoItemsProcessor(Context context, Intent intent) {
        super(context, intent);
        customerSrvPk = intent.getLongExtra("CUSTOMER_SRV_PK", -1L);
    }

    @Override
    public RecommendationDoc[] fetchPage() throws CommunicationException, ServerBizException {
        Map<RequestKey, String> headers = new HashMap<>();
        headers.put(RequestKey.CustomersId, "" + customerSrvPk);
        ApiRequest<RecommendationDoc[]> request = new ApiRequest<>();
        request.setParams(ApiOperation.GetRecommendationDoc);
        request.setHeaders(headers);
        request.setType(RecommendationDoc[].class);
        RecommendationDoc[] result = service.execute(request);
        count = result.length;
        return result;
    }

    @Override
    public List<Assignment> convert(RecommendationDoc[] docs) {
        List<Assignment> result = new ArrayList<>();
        for (RecommendationDoc doc : docs) {
            result.add(doc.toData());
        }
        return result;
    }

    @Override
    public void prepare() {
    }

    @Override
    public void store(List<Assignment> docs) throws BusinessException {
        repository.saveRecommendations(docs);
    }

    @Override
    public int getProcessedCount() {
        return count;
    }

    @Override
    public int getTitleRes() {
        return R.string.recommended_items;
    }

    @Override
    public int getStartRes() {
        return R.string.start_receiving_recommended_items;
    }

    @Override
    public String getTag() {
        return "Receiving recommended items.";
    }

    @Override
    public String getKey() {
        return "GetRecommendedDrataNoItemsProcessor";
    }

    @Override
    public List<String> getRequiredStatuses() {
        return null;
    }
}
