/*
 * Fetches the latest invoices for one customer, identified by the server key in the intent's
 * CUSTOMER_SRV_PK extra. fetchPage sends a single request with the sales office reference and that
 * key as headers. convert looks up the local customer and sets it on every Order4, and store
 * assigns and stores the orders for it. The customer field is filled only by convert and read by
 * store, so store needs convert to have run first.
 */
package app.processors;

import app.sales.ServiceLocator;

import app.http.ConnectedProcessor;

import app.model2.Customer2;
import app.model2.Order4;

import app.network.ApiRequest;

import app.service.AttachmentService;
import app.service.CustomerRepository;

import app.session.ServerSession;
import app.session.ServerSessionProvider;

import app.util.SessionManager;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.LatestInvoicesInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LatestInvoicesProcessor extends ConnectedProcessor<List<Order4>, LatestInvoicesInfo[]> {
    private ServerSession settings = ServerSessionProvider.getInstance();
    /**
     * Filled by convert from customerId and read by store.
     */
    private Customer2 customer = null;
    protected AttachmentService dataRepository;
    protected CustomerRepository invoiceRepository;
    /**
     * This is the customer's server key, not its local id. It is -1 when the extra is missing and
     * is sent as given.
     */
    protected Long customerId;
    /**
     * Equals the number of invoice entries in the last response.
     */
    private int invoiceCount;
    private Long salesOfficeId;

    public LatestInvoicesProcessor(Context context,
                                   Intent intent) {
        super(context, intent);
        dataRepository = ServiceLocator.getAttachmentService();
        invoiceRepository = ServiceLocator.getCustomerRepository();
        customerId = intent.getLongExtra("CUSTOMER_SRV_PK", -1L);
    }

    public String getTag() {
        return "Receiving Latest Invoices Info Data.";
    }

    public String getKey() {
        return "LatestInvoicesProcessor";
    }

    public List<String> getRequiredStatuses() {
        return new ArrayList<>();
    }

    public int getStartRes() {
        return (R.string.start_processing_latest_invoices_info);
    }

    @Override
    public int getProcessedCount() {
        return invoiceCount;
    }

    @Override
    public void prepare() {
        // Do nothing
    }

    @Override
    public int getTitleRes() {
        return (R.string.processor_latest_invoices_info);
    }

    @Override
    public List<Order4> convert(LatestInvoicesInfo[] items) {
        try {
            // convert declares no checked exceptions, so a failed lookup is rethrown wrapped in a
            // RuntimeException. That aborts the whole conversion instead of skipping entries.
            customer = dataRepository.getCustomerBySrvPk(customerId, false);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

        List<Order4> result = new ArrayList<>();
        // Each converted order gets the same customer object.
        for (LatestInvoicesInfo orderData : items) {
            Order4 data = orderData.toData();
            data.setCategory(customer); // the invoice DAO stores and reads the customer as the category
            result.add(data);
        }
        return result;
    }

    @Override
    public void store(List<Order4> data) throws BusinessException {
        // Orders are assigned by the customer's local id, looked up in convert, rather than by the
        // server key used in the request.
        invoiceRepository.assignCustomers(data, customer.getId());
        invoiceRepository.storeCustomers(customer, data);
    }

    @Override
    public LatestInvoicesInfo[] fetchPage() throws CommunicationException, ServerBizException {
        // The sales office reference is read on each fetch.
        salesOfficeId = SessionManager.getInstance().getCurrentSalesOffice()
                .getReference();

        ApiRequest<LatestInvoicesInfo[]> request = createRequest();
        LatestInvoicesInfo[] result = settings.execute(request);

        invoiceCount = result.length;
        return result;

    }

    private ApiRequest<LatestInvoicesInfo[]> createRequest() {
        ApiRequest<LatestInvoicesInfo[]> request = new ApiRequest<>();
        Map<ApiRequest.RequestKey, String> headers = new HashMap<>();
        headers.put(ApiRequest.RequestKey.SalesOfficeId, "" + salesOfficeId);
        // Both values are sent as strings, so a missing office reference becomes "null".
        headers.put(ApiRequest.RequestKey.CustomerId, "" + customerId);

        request.setHeaders(headers);
        request.setParams(ApiRequest.ApiOperation.GetLatestInvoicesInfo);
        request.setType(LatestInvoicesInfo[].class);
        return request;
    }

}
