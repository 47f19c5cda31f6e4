/*
 * Keeps the customers loaded for the list in memory and fetches customer data through the
 * AttachmentService. searchCustomers is the path that fills the list: each emitted page moves to
 * the main thread and then replaces or extends the list before subscribers see it. Sales document
 * details are cached per customer id for the life of the repository, and the other lookups go
 * straight to the service.
 */
package com.sg.norsalor.ui.customerlist;

import app.model2.Attribute;
import app.model2.Customer2;
import app.model2.Customer3;
import app.model2.SalesDocument2;
import app.model2.Settings2;

import app.invoice.filter.BrokerFilter;
import app.invoice.ui.InvoiceSummary;
import app.ui.helpers.ItemCallback;

import app.service.AttachmentService;
import app.service.ReportService2;
import app.sales.ServiceLocator;

import com.sg.norsalor.business.exception.BusinessException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerListRepository {

    /**
     * Filled by replaceCustomers and shrunk by removeCustomerAt; the adapter reads it by position.
     */
    private List<Customer2> customers = new ArrayList<>();

    private ReportService2 configService;

    /**
     * Entries are never removed, so a detail stays as first fetched. This includes a null result,
     * because the lookup checks containsKey rather than the value.
     */
    private Map<Long,SalesDocument2> detailCache=new HashMap<>();

    private AttachmentService service;

    public CustomerListRepository() {
        configService = ServiceLocator.getReportService();
        service = ServiceLocator.getAttachmentService();
    }

    /**
     * With shouldReplace false, a second page is appended after the first.
     */
    private void replaceCustomers(boolean shouldReplace, List<Customer2> invoices) {
        if (shouldReplace) customers.clear();
        customers.addAll(invoices);
    }

    /**
     * Deletes through the service only; the in-memory list keeps the row until removeCustomerAt is
     * called.
     */
    public void removeCustomer(Long id) throws BusinessException {
        service.deleteCustomer(id);
    }

    /**
     * The list update runs in doOnNext after observeOn, so it happens on the main thread before
     * subscribers notify the adapter.
     */
    Observable<List<Customer2>> searchCustomers(InvoiceSummary summary, boolean isForSearch) {
        return service.observeCustomers(summary)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(list -> replaceCustomers(isForSearch, list));
    }


    public List<Attribute> findCustomers(long city, String text, BrokerFilter brokerFilter, List<Attribute> selectedAttributes) {
        return service.filterAttributesByText(city, text, brokerFilter, selectedAttributes);
    }

    public List<Attribute> findCustomersByCodes(long city, String[] codes, BrokerFilter brokerFilter,List<Attribute> selectedAttributes) {
        return service.filterAttributes(city, codes, brokerFilter,selectedAttributes);
    }

    /**
     * isForList only affects the first fetch for an id. A fetch that throws leaves no entry, so
     * the next call tries again.
     */
    public SalesDocument2 getCustomerDetail(long id, boolean isForList) throws BusinessException {
        if (!detailCache.containsKey(id)){
            SalesDocument2 salesOrder = service.findAttachment(id, isForList);
            detailCache.put(id,salesOrder);
            return salesOrder;
        }
        else return detailCache.get(id);
    }

    List<Customer2> getCustomers() {
        return customers;
    }

    public List<Settings2> getContacts(long id) {
        return service.listSettings(id);
    }

    ArrayList<Customer2> getAllCustomers(){
        return service.listAllCustomers();
    }

    public int getCount() {
        return customers != null ? customers.size() : 0;
    }

    public Customer2 getCustomer(int position) {
        // Throws IndexOutOfBoundsException for a position outside the loaded list.
        return customers.get(position);
    }

    public Customer3 getBalance(Long id) throws BusinessException {
        return service.getCustomerDetails(id);
    }

    /**
     * Hands the customer at that position to the row's callback, which is how the adapter's
     * holders get filled.
     */
    public void bindCustomer(int position, ItemCallback<Customer2> callback) {
        callback.onItemChanged(customers.get(position), position);
    }

    public void removeCustomerAt(int position) {
        customers.remove(position);
    }

}
