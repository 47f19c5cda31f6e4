/*
 * Downloads product prices for the current sales office in pages of 2000 records and stores them
 * grouped per product. Each fetchPage reads the office id, and on the first page it also reads the
 * server time as the upper bound. It then builds a request whose lower bound is the office's last
 * price sync date from the repository. convert turns each server item into a list of
 * PricingRecord. store looks up the local product for each list and stores the list under it.
 * prepare clears office prices through the repository, and onFinished saves toDate as the new sync
 * date.
 */
package app.sync3;

import app.model2.PricingRecord;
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
import com.sg.norsalor.processor.model.ProductPrice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductPricesProcessor extends
        PagedHttpProcessor<List<List<PricingRecord>>, List<ProductPrice>> {

    private SalesService repository = ServiceLocator.getSalesService();
    private ServerSession service = ServerSessionProvider.getInstance();

    /**
     * officeId and toDate are shared by fetchPage, buildRequest and onFinished. Both stay null
     * until the first fetchPage, so buildRequest and onFinished depend on a fetch having run
     * first.
     */
    private Long officeId;
    private Long toDate;

    public ProductPricesProcessor(Context context, Intent intent) {
        super(context, intent);
    }

    private ApiRequest<ProductPrice[]> buildRequest() {

        // The lower bound sent to the server comes from the repository, based on officeId. A null
        // result here would throw on toString below.
        Long lastDate = repository.getPricesSyncDate(officeId);
        ApiRequest<ProductPrice[]> request = new ApiRequest<ProductPrice[]>();

        Map<RequestKey, String> headers = new HashMap<RequestKey, String>();
        // The id header comes from the session's current sales office object. This is a separate
        // call from getCurrentSalesOfficeId, which gives officeId for the sync-date lookup and
        // save.
        Long salesOfficeId = SessionManager.getInstance()
                .getCurrentSalesOffice().getId();

        headers.put(RequestKey.id, salesOfficeId.toString());
        headers.put(RequestKey.FromDate, lastDate.toString());
        // toDate must already be set by fetchPage, because toString on a null toDate throws before
        // the request is built.
        headers.put(RequestKey.ToDate, toDate.toString());

        // FromIndex is the offset the base class reports for this page, and RecordCount caps each
        // page at 2000 records.
        headers.put(RequestKey.FromIndex, String.valueOf(getPageOffset()));
        headers.put(RequestKey.RecordCount, String.valueOf(2000));

        request.setHeaders(headers);
        request.setParams(ApiOperation.ProductsPrices);
        request.setType(ProductPrice[].class);

        return request;
    }

    @Override
    public List<List<PricingRecord>> convert(List<ProductPrice> items) {
        List<List<PricingRecord>> result = new ArrayList<List<PricingRecord>>();
        for (ProductPrice productsPrice : items) {
            // Each ProductPrice expands to a whole list of PricingRecord, so the result has one
            // entry per server item, not per price row.
            result.add(productsPrice.toData());

        }
        return result;
    }

    @Override
    public void store(final List<List<PricingRecord>> items) throws BusinessException {
        for (List<PricingRecord> list : items) {
            // An empty list is skipped because the product id is read from its first record. A
            // non-empty list is stored entirely under that first record's stock id.
            if (!list.isEmpty()) {
                Long productId = list.get(0).getStockId();
                // findProductOrNull is called with false, and the id of the product it returns is
                // the sale item id that prices are stored against.
                Long saleItemId = repository.findProductOrNull(productId,
                        false).getId();
                repository.storeProductPrices(saleItemId, list);
            }
        }
    }

    @Override
    public List<ProductPrice> fetchPage() throws CommunicationException,
            ServerBizException {
    	// officeId is reset on every page; toDate is taken from the server clock on the first page,
    	// so every page queries the same window and onFinished sees it.
    	officeId = SessionManager.getInstance().getCurrentSalesOfficeId();
        if (getPageOffset() == 0) {
            toDate = service.getCurrentTimeMillis();
        }
        ApiRequest<ProductPrice[]> request = buildRequest();
        // Arrays.asList wraps the response array as a fixed-size list, which convert only
        // iterates.
        return Arrays.asList(service.execute(request));
    }

    @Override
    public int getTitleRes() {
        return R.string.products_prices_title;
    }

    @Override
    public String getTag() {
        return "Receiving data failed.";
    }

    @Override
    public String getKey() {
        return "ProductsPricesProcessor";
    }

    @Override
    public List<String> getRequiredStatuses() {
        // The entries are the getKey values of other processors that this one declares in
        // getRequiredStatuses, for example "TrackingFactorProcessor", which
        // TrackingFactorProcessor returns.
        List<String> requiredProcessors = new ArrayList<String>();
        requiredProcessors.add("ProductsProcessor");
        requiredProcessors.add("MeasurementUnitProcessor");
        requiredProcessors
                .add("ProductCategoriesProcessor");
        requiredProcessors.add("TrackingFactorProcessor");
        return requiredProcessors;
    }

    @Override
    public int getStartRes() {
        return R.string.products_prices_start;
    }

    @Override
    public void prepare() throws BusinessException {
        repository.removeOfficePrices();
    }

    @Override
    public void onFinished() throws BusinessException {
        // Runs once after all pages, using the toDate of the first fetch and the office id of the last fetch.
        repository.savePricesSyncDate(toDate,officeId);
        
    }
}
