/*
 * Downloads the customers' latest container documents page by page and stores them as carts.
 * fetchPage requests up to 2000 records per page between the stored sync date and a server time
 * fixed on the first page. convert turns each entry into a Cart whose lines carry the entry's
 * customer. store attaches articles and saves the carts, and onFinished stores the new sync date.
 * convert and store share cartCustomers, which maps each cart to its customer and loses each entry
 * as store uses it. Entries whose customer lookup fails are dropped from the page.
 */
package app.processors;

import app.sales.ServiceLocator;

import app.http.PagedHttpProcessor;

import app.model2.Cart;
import app.model2.Customer2;
import app.model2.OrderGroupData;

import app.network.ApiRequest;

import app.service.ArticleRepository;
import app.service.AttachmentService;
import app.service.StockService;

import app.session.ServerSession;
import app.session.ServerSessionProvider;

import app.util.SessionManager;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.CustomersLatestContainerDocs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class CustomersLatestContainerDocsProcessor extends
        PagedHttpProcessor<List<Cart>, List<CustomersLatestContainerDocs>> {
    /**
     * Holds the customer resolved for the most recent entry and is overwritten for each one.
     */
    private Customer2 customer = null;
    /**
     * Keyed by identity, so two carts that compare equal still keep their own customers.
     */
    private Map<Cart, Customer2> cartCustomers = new IdentityHashMap<>();
    private ServerSession settings = ServerSessionProvider.getInstance();
    private StockService dataRepository;
    private AttachmentService customerRepository;
    private ArticleRepository lanriMexRepository;
    /**
     * Counts the nested container documents of the last fetched page, not its entries. For
     * example, entries holding 2, none and 5 documents give 7.
     */
    private int containerDocsCount;
    /**
     * Set only when the page offset is 0. Later pages and onFinished reuse the value.
     */
    private Long toDate;
    /**
     * The user's sales office id keys the stored sync date. The sales office reference in
     * salesOfficeId is what the request sends.
     */
    private Long userSalesOfficeId;
    private Long salesOfficeId;

    public CustomersLatestContainerDocsProcessor(Context context,
            Intent intent) {
        super(context, intent);
        dataRepository = ServiceLocator.getStockService();
        customerRepository = ServiceLocator.getAttachmentService();
        lanriMexRepository = ServiceLocator.getArticleRepository();
    }

    public String getTag() {
        return "Receiving Latest Container Docs Data.";
    }

    public String getKey() {
        return "CustomersLatestContainerDocsProcessor";
    }

    public List<String> getRequiredStatuses() {
        return new ArrayList<>();
    }

    public int getStartRes() {
        return (R.string.start_processing_latest_container_docs);
    }

    @Override
    public int getProcessedCount() {
        return containerDocsCount;
    }

    @Override
    public void prepare() {
        // Do nothing
    }

    @Override
    public int getTitleRes() {
        return (R.string.processor_latest_container_doc);
    }

    @Override
    public List<Cart> convert(List<CustomersLatestContainerDocs> items) {
        List<Cart> result = new ArrayList<>();
        for (CustomersLatestContainerDocs orderData : items) {
            Cart data = orderData.toData();
            try {
                // Each cart's resolved customer is kept in cartCustomers for store to read.
                customer = customerRepository.getCustomerBySrvPk(
                        orderData.getCustomerId(), false);
                // Every line of the cart gets the same customer.
                for (OrderGroupData item : data.getLines()) {
                    item.setCustomer(customer);
                }
                cartCustomers.put(data, customer);
                result.add(data);
            } catch (BusinessException ex) {
                // ignore
            }
        }
        return result;
    }

    @Override
    public void store(List<Cart> data) throws BusinessException {
        for (Cart currentOrderData : data) {
            // Every cart is attached with the customer resolved for its own entry.
            lanriMexRepository.attachArticles(cartCustomers.remove(currentOrderData),
                    currentOrderData.getLines());
        }
        // Saving happens once, after articles are attached to every cart.
        lanriMexRepository.saveArticles(data);
    }

    @Override
    public List<CustomersLatestContainerDocs> fetchPage() throws CommunicationException, ServerBizException {
        // The server time is captured on the first page, so every page queries the same window.
        // onFinished stores it as the new sync point.
        if (getPageOffset() == 0) {
            toDate = settings.getCurrentTimeMillis();
        }
        userSalesOfficeId = SessionManager.getInstance()
                .getCurrentUserSalesOfficeId();
        // Both office values are read again on every page.
        salesOfficeId = SessionManager.getInstance().getCurrentSalesOffice()
                .getReference();

        ApiRequest<CustomersLatestContainerDocs[]> request = createRequest();
        CustomersLatestContainerDocs[] result = settings.execute(request);

        // convert model type
        List<CustomersLatestContainerDocs> docsCollection = Arrays.asList(result);
        // The count is replaced, not accumulated, so it reflects only this page.
        containerDocsCount = countContainerDocs(docsCollection);
        return docsCollection;

    }

    @Override
    public void onFinished() throws BusinessException {
        // Stores toDate against the user's sales office id.
        customerRepository.updateLatestInvoicesInfoSyncDate(toDate, userSalesOfficeId);
    }

    private ApiRequest<CustomersLatestContainerDocs[]> createRequest() {
        // The start of the window is read from the stored sync date each time a request is built.
        Long fromDate = dataRepository.getLatestInvoicesInfoSyncDate();
        ApiRequest<CustomersLatestContainerDocs[]> request = new ApiRequest<>();
        Map<ApiRequest.RequestKey, String> headers = new HashMap<>();
        headers.put(ApiRequest.RequestKey.FromDate, fromDate.toString());
        headers.put(ApiRequest.RequestKey.ToDate, toDate.toString());
        headers.put(ApiRequest.RequestKey.SalesOfficeId, "" + salesOfficeId);
        // FromIndex is the current page offset and RecordCount caps each page at 2000 records.
        headers.put(ApiRequest.RequestKey.FromIndex,
                String.valueOf(getPageOffset()));
        headers.put(ApiRequest.RequestKey.RecordCount,
                String.valueOf(2000));
        request.setParams(ApiRequest.ApiOperation.CustomersLatestContainerDocsProcessor);
        request.setHeaders(headers);
        request.setType(CustomersLatestContainerDocs[].class);
        return request;
    }


    private int countContainerDocs(List<CustomersLatestContainerDocs> docsCollection) {
        // This resets the field as well as returning the sum, and fetchPage assigns the result
        // back to it.
        containerDocsCount = 0;
        if (docsCollection != null) {
            for (CustomersLatestContainerDocs containerDocs : docsCollection) {
                if (containerDocs.getContainersDocs() != null)
                    containerDocsCount = containerDocsCount + containerDocs.getContainersDocs().size();
            }
        }
        return containerDocsCount;
    }

}
