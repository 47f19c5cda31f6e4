/*
 * Pages suggestions for the current user's sales office from AttachmentService, matched by the
 * typed tokens. The service is assigned before reload, which needs it for the first count and
 * page.
 */
package app.autocomplete;

import app.model2.Suggestion;

import app.sales.ServiceLocator;

import app.service.AttachmentService;

import app.util.SessionManager;

import android.content.Context;

import java.util.List;

/**
 * Paged auto complete over the current user's sales office suggestions
 */
public class PagedAutoCompleteAdapter extends AutoCompleteAdapter<Suggestion> {

    protected AttachmentService service;

    public PagedAutoCompleteAdapter(Context context, int id) {
        super(context, id);
        service = ServiceLocator.getAttachmentService();
        this.reload();
    }

    @Override
    protected List<Suggestion> fetchPage(final String[] tokens, int offset) {
        // The page size goes to the service as the string 25, and offset is the number of rows
        // already loaded.
        return service.listSuggestions(SessionManager.getInstance().getCurrentUserSalesOfficeId(), tokens, offset, "25");
    }

    @Override
    protected int countItems(String[] tokens) {
        return service.countSuggestions(SessionManager.getInstance().getCurrentUserSalesOfficeId(), tokens);
    }

}
