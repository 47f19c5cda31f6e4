/*
 * Submits one locally stored customer to the server and saves the server's reply. loadInput
 * assembles the customer with its changed attachments, addresses, unavailabilities and extra
 * fields, toRequest wraps it, sendRequest posts it with sales office, broker and last-update
 * headers, and validateResult saves the returned record locally. sendRequest and validateResult
 * read currentCustomer and lastUpdate, which only loadInput fills, so loadInput has to run before
 * them. While the customer is in flight its SENDING_CUSTOMER_TYPE text is "3". A successful reply
 * sets it back to "0", and onServerError writes the two values captured in loadInput.
 */
package app.processors;

import app.sales.ServiceLocator;

import app.http.CoaAwareProcessor;

import app.model2.Attachment;
import app.model2.Account2;
import app.model2.Customer2;
import app.model2.ContainerItem;
import app.model2.LocationRecord;
import app.model2.NamedEntry;
import app.model2.Settings2;

import app.network.ApiRequest;

import app.service.AttachmentService;
import app.service.BrokerRepository;

import app.session.ServerSession;
import app.session.ServerSessionProvider;

import app.util.SessionManager;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.processor.model.CustomerExtraInfo;
import com.sg.norsalor.processor.model.SubmitCustomerResponseResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CustomerSubmitProcessor
        extends
        CoaAwareProcessor<Customer2, CustomerExtraInfo, SubmitCustomerResponseResult> {
    /**
     * getProcessorName returns this value as the processor's name.
     */
    public static final String logTag = "j2.m";
    /**
     * Set by loadInput. sendRequest reads its broker ids and validateResult reads its addresses.
     */
    private Customer2 currentCustomer;
    private ServerSession settings;
    private Long customerId;
    private AttachmentService customerRepository;
    private BrokerRepository submitRepository;
    /**
     * customerCode and customerName hold the status code and sort key captured in loadInput. Only
     * onServerError reads them.
     */
    private String customerCode;
    private String customerName;
    /**
     * Starts at 0, so the LastUpdate header is "0" when the stored customer has no last-update
     * value.
     */
    private Long lastUpdate = 0L;

    public CustomerSubmitProcessor(Context context,
                                   Intent intent) {
        super(context, intent);
        settings = ServerSessionProvider.getInstance();
        // The value is -1 when the intent carries no CUSTOMER_ID extra.
        customerId = intent.getLongExtra("CUSTOMER_ID",
                -1L);
        customerRepository = ServiceLocator.getAttachmentService();
        submitRepository = ServiceLocator.getBrokerRepository();
    }

    @Override
    public Intent createResultIntent() {
        Intent intent = new Intent();
        intent.putExtra("IS_FROM_SUBMIT_CUSTOMER_PROCESSOR", true);
        return intent;
    }

    @Override
    public String getTitle() {
        return "Submitting customer.";
    }

    @Override
    public String getProcessorName() {
        return logTag;
    }

    @Override
    public List<String> getRequiredStatuses() {
        return null;
    }

    @Override
    public CustomerExtraInfo toRequest(Customer2 data) {
        CustomerExtraInfo customer = new CustomerExtraInfo();
        customer.fromData(data);
        return customer;
    }

    @Override
    public Customer2 loadInput() throws BusinessException {
        currentCustomer = customerRepository.getCustomer(customerId, true);
        List<Attachment> attachments = customerRepository.listAttachments(customerId);

        // Only attachments whose getHasChange is true are kept. For example, three attachments
        // with one changed leaves a list of one. If none remain, setAttachments is not called at
        // all.
        if (attachments != null && attachments.size() > 0) {
            // An explicit iterator is used so entries can be dropped while the loop walks the
            // list.
            for (Iterator<Attachment> iter = attachments.iterator(); iter.hasNext(); ) {
                if (!iter.next().getHasChange()) {
                    iter.remove();
                }
            }
            if (attachments.size() > 0) {
                currentCustomer.setAttachments(attachments);
            }
        }
        customerRepository.loadCustomerDetails(currentCustomer);
        // The status lookup's two codes are saved here so onServerError can restore the status.
        customerCode = currentCustomer.getStatus().getCode();
        customerName = currentCustomer.getStatus().getSortKey();
        // The sending marker "3" is written before the request is built, so it is already stored
        // when sendRequest runs.
        customerRepository.updateCustomerText(customerId, "SENDING_CUSTOMER_TYPE",
                "3");
        // This null check comes after getStatus has already been dereferenced above, so a null
        // customer fails before reaching it.
        if (currentCustomer != null) {
            currentCustomer.setAddresses(customerRepository.listSettings(customerId));
            try {
                currentCustomer.setUnavailabilities(customerRepository
                        .listUnavailabilities(customerId));
            } catch (BusinessException ex) {
                // A failed unavailability or extra-field lookup is sent as an empty list instead of
                // aborting the submit.
                currentCustomer.setUnavailabilities(new ArrayList<>());
            }
            try {
                currentCustomer.setExtraFields(customerRepository.listChildCustomers(customerId));
            } catch (BusinessException ex) {
                currentCustomer.setExtraFields(new ArrayList<>());
            }

            // check for last updated date time
            if (currentCustomer.getLastUpdate() != null) {
                // If getLastUpdate is null, lastUpdate keeps its initial 0.
                lastUpdate = currentCustomer.getLastUpdate();
            }
        }

        return currentCustomer;
    }

    @Override
    public boolean validateResult(SubmitCustomerResponseResult result) {
        // The reply is turned into a ContainerItem. It is saved, and its title becomes the
        // customer's code.
        ContainerItem data = result.toData();
        try {
            customerRepository.saveContainerItem(data);
            customerRepository.updateCustomerCode(customerId,
                    data.getTitle());
            // Clearing the change flags means the next loadInput filters these attachments out
            // unless they change again.
            customerRepository.setAttachmentsChanged(false, customerId);
            customerRepository.updateCustomerText(customerId, "SENDING_CUSTOMER_TYPE",
                    "0");
            List<LocationRecord> locations = new ArrayList<>();

            // entries whose status sort key is "2" are skipped
            for (Settings2 item : currentCustomer.getAddresses()) {
                // Addresses with no settings are skipped as well.
                if (item.getSettings() != null) {
                    NamedEntry status = item.getSettings().getStatus();
                    // A null status does not skip the entry. For example, sort keys "1", "2" and
                    // null give two saved records.
                    if (status != null && status.getSortKey().equals("2")) {
                        continue;
                    }
                    locations.add(item.getSettings());
                }
            }
            // The second argument is always a new empty list.
            customerRepository.saveLocationRecords(locations, new ArrayList<>());

            return true;
        } catch (BusinessException ex) {
            return false;
        }
    }

    @Override
    public int getStartMessageRes() {
        return R.string.msg_submitting_customer_start;
    }

    @Override
    public int getSuccessMessageRes() {
        return R.string.msg_submitting_customer_success;
    }

    @Override
    public SubmitCustomerResponseResult sendRequest(
            CustomerExtraInfo request) {
        // The sales office reference is sent as the SalesOfficeId header.
        Account2 office = SessionManager.getInstance()
                .getCurrentSalesOffice();
        // The current broker is used unless the customer lists brokers and it is not among them.
        // In that case the first listed broker is used. For example, current 10 with list [4, 7]
        // gives 4, while [10, 4], an empty list or null all keep 10.
        Long brokerId = submitRepository.findCurrentBroker().getId();
        List<Long> customerBrokerList = currentCustomer.getBrokerIds();
        if (customerBrokerList != null && !customerBrokerList.isEmpty()
                && !customerBrokerList.contains(brokerId)) {
            brokerId = customerBrokerList.get(0);
        }
        // The chosen broker's server key, not its local id, goes into the BrokerId header.
        Long srvPkOfBroker = submitRepository.findBroker(brokerId)
                .getSrvPk();
        ApiRequest<CustomerExtraInfo> submitRequest = new ApiRequest<>();
        submitRequest.setBody(request);
        submitRequest.setParams(ApiRequest.ApiOperation.SubmitCustomer);
        Map<ApiRequest.RequestKey, String> headers = new HashMap<>();
        headers.put(ApiRequest.RequestKey.LastUpdate, String.valueOf(lastUpdate));
        headers.put(ApiRequest.RequestKey.SalesOfficeId,
                String.valueOf(office.getReference()));
        headers.put(ApiRequest.RequestKey.BrokerId,
                String.valueOf(srvPkOfBroker));
        submitRequest.setHeaders(headers);
        return settings.executeAs(submitRequest,
                SubmitCustomerResponseResult.class);
    }

    @Override
    public void onServerError(String phrase) throws BusinessException {
        // The base handling runs first, then the stored customer text is rewritten.
        super.onServerError(phrase);

        // If loadInput threw before capturing the two values, both are still null here.
        customerRepository.updateCustomerText(customerId, customerCode, customerName);
    }
}
