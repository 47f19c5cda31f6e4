package app.sync3;

import app.model2.Product2;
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
import com.sg.norsalor.processor.model.Product;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches products page by page, 2000 records per request, and stores them against the office id
 * captured at fetch time.
 */
public class ProductsProcessor extends PagedHttpProcessor<List<Product2>, List<Product>> {

    private SalesService repository = ServiceLocator.getSalesService();
    private ServerSession service = ServerSessionProvider.getInstance();
    private Long officeId;
	private Long toDate;

    public ProductsProcessor(Context context, Intent intent) {
        super(context, intent);
    }

    private ApiRequest<Product[]> buildRequest() {
        // The lower bound comes from the repository for officeId. If it is null, toString throws
        // before any request is sent.
        Long lastDate = repository.getProductsSyncDate(officeId);
        ApiRequest<Product[]> request = new ApiRequest<Product[]>();

        Map<RequestKey, String> headers = new HashMap<RequestKey, String>();
        Long salesOfficeId = SessionManager.getInstance().getCurrentSalesOffice().getId();

        headers.put(RequestKey.id, salesOfficeId.toString());
        // The same keys are used by the price processor, so the two requests share the same header
        // layout.
        headers.put(RequestKey.FromDate, lastDate.toString());
        headers.put(RequestKey.ToDate, toDate.toString());
        
        headers.put(RequestKey.FromIndex, String.valueOf(getPageOffset()));
        headers.put(RequestKey.RecordCount, String.valueOf(2000));
        
        request.setHeaders(headers);
        request.setParams(ApiOperation.Products);
        
        request.setType(Product[].class);

        return request;
    }

    @Override
    public List<Product2> convert(final List<Product> items) {
        List<Product2> result = new ArrayList<Product2>();
        for (Product product : items) {
            result.add(product.toData());
        }
        return result;
    }

    @Override
    public void store(final List<Product2> items) throws BusinessException {
    	// Each page is saved with the office id captured by the fetch of that page.
    	repository.saveReceivedProducts(items,officeId);
    }

    @Override
    public List<Product> fetchPage() throws CommunicationException,
            ServerBizException {
    	// toDate is taken from the server clock on the first page, so the window matches server
    	// time and stays the same for every page.
    	officeId = SessionManager.getInstance().getCurrentSalesOfficeId();
        if (getPageOffset() == 0) {
            toDate = service.getCurrentTimeMillis();
        }
        ApiRequest<Product[]> request = buildRequest();
        return Arrays.asList(service.execute(request));
    }

    @Override
    public int getTitleRes() {
        return R.string.products_title;
    }

    @Override
    public String getTag() {
        return "Receiving data failed.";
    }

    @Override
    public String getKey() {
        return "ProductsProcessor";
    }

    /**
     * Products depend on units, categories and tracking factors already being stored.
     */
    @Override
    public List<String> getRequiredStatuses() {
    	List<String> requiredProcessors = new ArrayList<String>();
        requiredProcessors.add("MeasurementUnitProcessor");
        requiredProcessors.add("ProductCategoriesProcessor");
        requiredProcessors.add("TrackingFactorProcessor");
        return requiredProcessors;
    }

    @Override
    public int getStartRes() {
        return R.string.products_start;
    }

    @Override
    public void prepare() throws BusinessException {
        // The commit runs before the flush. Both happen once before the first page is fetched.
        repository.markProductGroupLinksDeleted();
        repository.removeTrackingFactorLinks();
    }

    @Override
    public void onFinished() throws BusinessException {
    	// Runs after the last page, with the toDate of the first fetch and the office id of the last fetch.
    	repository.saveProductsSyncDate(toDate,officeId);
        
    }
}
