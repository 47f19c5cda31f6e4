package app.processors;

import android.content.Context;
import android.content.Intent;

import app.http.CoaAwareProcessor;
import app.model2.Coupon;
import app.model2.Customer2;
import app.model2.Settings2;
import app.network.ApiRequest;
import app.sales.ServiceLocator;
import app.service.AttachmentService;
import app.session.ServerSession;
import app.session.ServerSessionProvider;
import app.util.SessionManager;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.processor.model.Address;
import com.sg.norsalor.processor.model.CustomersAddressesLocationResponseResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the locations of one customer's (CUSTOMER_ID) addresses to the server and stores the per-address
 * results.
 */
public class CustomerSalesProcessor extends
        CoaAwareProcessor<Customer2, Address[], CustomersAddressesLocationResponseResult[]> {

    private ServerSession session = ServerSessionProvider.getInstance();
    private AttachmentService repository = ServiceLocator.getAttachmentService();
    private Long customerId;

    public CustomerSalesProcessor(Context context, Intent intent) {
        super(context, intent);
        customerId = intent.getLongExtra("CUSTOMER_ID", -1L);
    }

    @Override
    public String getTitle() {
        return "Sending customers addresses locations";
    }

    @Override
    public String getProcessorName() {
        return "CustomerSalesProcessor";
    }

    @Override
    public List<String> getRequiredStatuses() {
        return null;
    }

    @Override
    public int getStartMessageRes() {
        return R.string.start_sending_customers_addresses_locations;
    }

    @Override
    public int getSuccessMessageRes() {
        return R.string.customers_addresses_locations_sent;
    }

    @Override
    public Customer2 loadInput() throws BusinessException {
        return repository.loadCustomer(customerId, true);
    }

    @Override
    public Address[] toRequest(Customer2 customer) {
        List<Address> addresses = new ArrayList<>();
        for (Settings2 data : customer.getAddresses()) {
            Address address = new Address();
            address.fromData(data);
            addresses.add(address);
        }
        return addresses.toArray(new Address[0]);
    }

    @Override
    public CustomersAddressesLocationResponseResult[] sendRequest(Address[] addresses) {
        ApiRequest<Address[]> request = new ApiRequest<>();
        request.setBody(addresses);
        request.setType(Address[].class);
        request.setParams(ApiRequest.ApiOperation.UpdateCustomersAddressesLocation);
        Map<ApiRequest.RequestKey, String> headers = new HashMap<>();
        headers.put(ApiRequest.RequestKey.SalesOfficeId, String.valueOf(SessionManager.getInstance().getCurrentSalesOfficeId()));
        request.setHeaders(headers);
        return session.executeAs(request, CustomersAddressesLocationResponseResult[].class);
    }

    @Override
    public boolean validateResult(CustomersAddressesLocationResponseResult[] results) throws BusinessException {
        List<Coupon> coupons = new ArrayList<>();
        for (CustomersAddressesLocationResponseResult result : results) {
            coupons.add(result.toData());
        }
        repository.saveCoupons(coupons, new ArrayList<>());
        return true;
    }
}
