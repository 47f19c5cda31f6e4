/*
 * Fetches every product list for the user's sales office in one request and stores them as
 * SuggestionItem entries. Each list contributes its name, code and id. It also contributes, when
 * present, its customer ids as selected ids and its product items as TimeSlot children. fetchPage
 * records the response length, which getProcessedCount reports and which stays 0 until a fetch has
 * run. store passes the items on together with the result of ReadinessChecks.canViewCoaCustomers.
 */
package app.sync3;

import app.model2.SuggestionItem;
import app.model2.TimeSlot;
import app.network.ApiRequest;
import app.network.ApiRequest.ApiOperation;
import app.network.ApiRequest.RequestKey;
import app.http.ConnectedProcessor;
import app.session.ServerSession;
import app.session.ServerSessionProvider;
import app.service.SalesService;
import app.session.ServiceLocator;
import app.state.ReadinessChecks;
import app.util.SessionManager;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.ProductsList;
import com.sg.norsalor.processor.model.ProductsListProductItem;
import com.sg.norsalor.processor.model.SyncResponseResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductsListProcessor extends
        ConnectedProcessor<List<SuggestionItem>, ProductsList[]> {

    private ServerSession service = ServerSessionProvider.getInstance();
    private SalesService repository = ServiceLocator.getSalesService();

    /**
     * Written by fetchPage and read by getProcessedCount.
     */
    private int recordCount;

    public ProductsListProcessor(Context context, Intent intent) {
        super(context, intent);
    }

    private ApiRequest<ProductsList[]> buildRequest() {
        // The office id here comes through the user's sales office link, not through
        // getCurrentSalesOffice as in the paged processors.
        Long salesOfficeId = SessionManager.getInstance()
                .getCurrentUserSalesOffice().getSalesOffice().getId();

        ApiRequest<ProductsList[]> request = new ApiRequest<ProductsList[]>();
        request.setParams(ApiOperation.ProductsList);
        request.setType(ProductsList[].class);

        Map<RequestKey, String> headers = new HashMap<RequestKey, String>();
        // The office goes under the SalesOfficeId key. There are no paging or date headers, so the
        // whole set arrives in one response.
        headers.put(RequestKey.SalesOfficeId, salesOfficeId.toString());

        request.setHeaders(headers);

        return request;
    }

    @Override
    public ProductsList[] fetchPage() throws CommunicationException,
            ServerBizException {
        ApiRequest<ProductsList[]> request = buildRequest();
        ProductsList[] response = service.execute(request);

        recordCount = response.length;

        return response;
    }

    @Override
    public int getTitleRes() {
        return R.string.products_list_title;
    }

    @Override
    public String getTag() {
        // Returns null, so no tag text is supplied.
        return null;
    }

    @Override
    public String getKey() {
        return "ProductsListProcessor";
    }

    @Override
    public List<String> getRequiredStatuses() {
        return null;
    }

    @Override
    public int getStartRes() {
        return R.string.products_list_start;
    }

    @Override
    public int getProcessedCount() {
        return recordCount;
    }

    @Override
    public void prepare() {

    }

    @Override
    public List<SuggestionItem> convert(ProductsList[] items) {
        List<SuggestionItem> result = new ArrayList<SuggestionItem>();
        for (ProductsList productsList : items) {
            SuggestionItem item = new SuggestionItem();
            item.setText(productsList.getName());
            item.setCode(productsList.getCode());
            // The server id of the list is kept as the item's second id.
            item.setSecondId(productsList.getId());

            // A null or empty customer list leaves the selected ids unset instead of setting an
            // empty list.
            if (productsList.getCustomerIds() != null
                    && !productsList.getCustomerIds().isEmpty()) {
                List<Long> customerIds = new ArrayList<Long>();
                for (SyncResponseResult customer : productsList.getCustomerIds()) {
                    customerIds.add(customer.getId());
                }
                item.setSelectedIds(customerIds);
            }

            // As with customers, the children stay unset when the list has no product items.
            if (productsList.getProductItems() != null
                    && !productsList.getProductItems().isEmpty()) {
                List<TimeSlot> items2 = new ArrayList<TimeSlot>();
                for (ProductsListProductItem item2 : productsList
                        .getProductItems()) {
                    items2.add(item2.toData());
                }
                item.setChildren(items2);

            }

            result.add(item);
        }

        return result;
    }

    @Override
    public void store(List<SuggestionItem> items) throws BusinessException {
        // canViewCoaCustomers is evaluated at store time and passed with the whole converted list.
        repository.storeProductLists(items, ReadinessChecks.canViewCoaCustomers());
    }
}
