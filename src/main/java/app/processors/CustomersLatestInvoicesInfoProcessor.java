/*
 * Downloads the customers' latest invoice data page by page and stores it as shipments tied to
 * local customers. fetchPage requests up to 2000 records per page between the stored sync date and
 * a server time fixed on the first page. convert turns each entry into a Shipment and sets its
 * customer on the header and items. store assigns each shipment's items to that customer and saves
 * all shipments, and onFinished records the sync date. convert and store share shipmentCustomers,
 * so store relies on the map filled by the convert call for the same page.
 */
package app.processors;

import app.sales.ServiceLocator;

import app.http.PagedHttpProcessor;

import app.model2.Customer2;
import app.model2.Shipment;

import app.network.ApiRequest;

import app.service.AttachmentService;
import app.service.CustomerRepository;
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
import com.sg.norsalor.processor.model.CustomersLatestInvoicesInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class CustomersLatestInvoicesInfoProcessor extends
        PagedHttpProcessor<List<Shipment>, List<CustomersLatestInvoicesInfo>> {
    private ServerSession settings = ServerSessionProvider.getInstance();
    /**
     * Holds the customer resolved for the most recent entry and is overwritten for each one.
     */
    private Customer2 customer = null;
    /**
     * Cleared at the start of every convert, so it holds only the current page's shipments. It is
     * keyed by identity so equal shipments keep their own customers.
     */
    private final Map<Shipment, Customer2> shipmentCustomers = new IdentityHashMap<>();
    protected StockService dataRepository;
    protected AttachmentService customerRepository;
    protected CustomerRepository invoiceRepository;
    /**
     * Counts nested invoices in the last fetched page, not its entries.
     */
    private int invoiceCount;
    /**
     * Set on the first page and reused by every later page and by onFinished.
     */
    private Long toDate;
    private Long userSalesOfficeId;
    /**
     * Sent as the SalesOfficeId header. userSalesOfficeId instead keys the stored sync date.
     */
    private Long salesOfficeId;

    public CustomersLatestInvoicesInfoProcessor(Context context,
            Intent intent) {
        super(context, intent);
        dataRepository = ServiceLocator.getStockService();
        customerRepository = ServiceLocator.getAttachmentService();
        invoiceRepository = ServiceLocator.getCustomerRepository();
    }

    public String getTag() {
        return "Receiving Latest Invoices Info Data.";
    }

    public String getKey() {
        return "CustomersLatestInvoicesInfoProcessor";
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
    public List<Shipment> convert(List<CustomersLatestInvoicesInfo> items) {
        List<Shipment> result = new ArrayList<>();
        shipmentCustomers.clear();
        for (CustomersLatestInvoicesInfo orderData : items) {
            Shipment data = orderData.toData();
            try {
                customer = customerRepository.getCustomerBySrvPk(orderData.getCustomerId(), false);
                data.setHeader(customer);
                // The customer is applied both to the shipment header and to each of its items.
                data.applyHeaderToItems(customer);
                shipmentCustomers.put(data, customer);
                result.add(data);
            } catch (BusinessException ex) {
                // ignore
            }
        }
        return result;
    }

    @Override
    public void store(List<Shipment> data) throws BusinessException {
        for (Shipment currentOrderData : data) {
            // Each shipment is assigned to the customer resolved for its own entry in convert.
            Customer2 shipmentCustomer = shipmentCustomers.get(currentOrderData);
            // A shipment with no entry in the map is still saved below, just without the customer
            // assignment.
            if (shipmentCustomer != null) {
                invoiceRepository.assignCustomers(currentOrderData.getItems(), shipmentCustomer.getId());
            }
        }
        // All shipments of the page are saved together after the assignments.
        invoiceRepository.saveCustomers(data);
    }

    @Override
    public List<CustomersLatestInvoicesInfo> fetchPage() throws CommunicationException, ServerBizException {
        // Fixed on the first page, so every page queries the same window.
        if (getPageOffset() == 0) {
            toDate = settings.getCurrentTimeMillis();
        }
        userSalesOfficeId = SessionManager.getInstance()
                .getCurrentUserSalesOfficeId();
        // The office values are read again on every page, unlike toDate.
        salesOfficeId = SessionManager.getInstance().getCurrentSalesOffice()
                .getReference();

        ApiRequest<CustomersLatestInvoicesInfo[]> request = createRequest();
        // The response array is wrapped by Arrays.asList without copying.
        CustomersLatestInvoicesInfo[] result = settings.execute(request);

        // convert model type
        List<CustomersLatestInvoicesInfo> docsCollection = Arrays.asList(result);
        // The count sums nested invoices per entry. A null invoice list counts as zero.
        invoiceCount = countInvoices(docsCollection);

        return docsCollection;

    }

    @Override
    public void onFinished() throws BusinessException {
        // The toDate shared by all pages becomes the stored sync point once paging completes.
        customerRepository.updateLatestInvoicesInfoSyncDate(toDate, userSalesOfficeId);
    }

    private ApiRequest<CustomersLatestInvoicesInfo[]> createRequest() {
        // The start of the window comes from the stored sync date, read each time a request is
        // built.
        Long fromDate = dataRepository.getLatestInvoicesInfoSyncDate();
        ApiRequest<CustomersLatestInvoicesInfo[]> request = new ApiRequest<>();
        Map<ApiRequest.RequestKey, String> headers = new HashMap<>();
        headers.put(ApiRequest.RequestKey.FromDate, fromDate.toString());
        headers.put(ApiRequest.RequestKey.ToDate, toDate.toString());
        headers.put(ApiRequest.RequestKey.SalesOfficeId, "" + salesOfficeId);
        headers.put(ApiRequest.RequestKey.FromIndex,
                String.valueOf(getPageOffset()));
        headers.put(ApiRequest.RequestKey.RecordCount,
                String.valueOf(2000));
        request.setParams(ApiRequest.ApiOperation.CustomersLatestInvoicesInfoProcessor);
        request.setHeaders(headers);
        request.setType(CustomersLatestInvoicesInfo[].class);
        return request;
    }


    private int countInvoices(List<CustomersLatestInvoicesInfo> docsCollection) {
        // This resets the field before summing, so each page's count starts at zero.
        invoiceCount = 0;
        if (docsCollection != null) {
            for (CustomersLatestInvoicesInfo invoicesInfo : docsCollection) {
                if (invoicesInfo.getInvoices() != null) {
                    invoiceCount = invoiceCount + invoicesInfo.getInvoices().size();
                }
            }
        }
        return invoiceCount;
    }

}
