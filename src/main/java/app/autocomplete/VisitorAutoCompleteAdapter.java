/*
 * Pages products from SalesService by the typed tokens, 25 per page. The zero inventory setting is
 * passed to both search and count so pages and totals agree.
 */
package app.autocomplete;

import app.model2.Product2;

import app.sales.ServiceLocator;

import app.service.SalesService;

import app.ui.helpers.PelriVoSettings;

import android.content.Context;

import java.util.List;

public class VisitorAutoCompleteAdapter extends AutoCompleteAdapter<Product2> {

    protected SalesService service;

    public VisitorAutoCompleteAdapter(Context context, int id) {
        super(context, id);
        service = ServiceLocator.getSalesService();
        this.reload();
    }

    /**
     * Read fresh on each call, so a settings change applies to the next count or page.
     */
    private boolean isEnabled() {
        return PelriVoSettings.isZeroInventoryCountShown();
    }

    @Override
    protected List<Product2> fetchPage(final String[] tokens, int offset) {
        return service.searchSalesByFilter(false, tokens, offset, null, isEnabled(), null, null, "25", 2);
    }

    @Override
    protected int countItems(String[] tokens) {
        return service.countSalesByFilter(tokens, isEnabled(), null, null);
    }
}
