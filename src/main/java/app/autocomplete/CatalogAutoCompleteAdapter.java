/*
 * Pages the current user's sales office customers from AttachmentService 25 at a time. The service
 * is set before reload runs the first count and fetch.
 */
package app.autocomplete;

import app.model2.Customer2;

import app.sales.ServiceLocator;

import app.service.AttachmentService;

import app.util.SessionManager;

import com.sg.norsalor.business.exception.BusinessException;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged auto complete over the current user's sales office customers
 */
public class CatalogAutoCompleteAdapter extends AutoCompleteAdapter<Customer2> {

    protected AttachmentService service;

    public CatalogAutoCompleteAdapter(Context context, int id) {
        super(context, id);
        service = ServiceLocator.getAttachmentService();
        this.reload();
    }



    @Override
    protected List<Customer2> fetchPage(final String[] tokens, int offset) {
        try {
            return service.searchCustomersPaged(SessionManager.getInstance().getCurrentUserSalesOfficeId(), tokens, offset, "25");
        } catch (BusinessException e) {
            return new ArrayList<>();
        }
    }

    @Override
    protected int countItems(String[] tokens) {
        return service.countCustomers(SessionManager.getInstance().getCurrentUserSalesOfficeId(), tokens);
    }
}
