/*
 * Supplies paged sales search results for an autocomplete field. Results are limited to the shared
 * InvoiceFilter's warehouse when one is set. fetchPage requests pages of "25" from the given
 * offset and countItems gives the total for the same words and attributes. A BusinessException
 * yields an empty page or a count of 0.
 */
package com.sg.norsalor.ui.report.dratano;

import app.autocomplete.AutoCompleteAdapter;
import app.invoice.filter.InvoiceFilter;
import app.model2.Attribute;
import app.model2.SearchResult;
import app.sales.ServiceLocator;
import app.service.SalesService;

import android.content.Context;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.ArrayList;
import java.util.List;

public class InvoiceListAdapter extends AutoCompleteAdapter<SearchResult> {

	private final SalesService service;
	private final InvoiceFilter filter;

	public InvoiceListAdapter(Context context, int textViewResourceId,
			InvoiceFilter filter) {
		super(context, textViewResourceId);
		this.service = ServiceLocator.getSalesService();
		this.filter = filter;
		// Called only after service and filter are assigned.
		reload();
	}

	@Override
	protected List<SearchResult> fetchPage(String[] filterWords, int offset) {
		// Rebuilt on every call, so a warehouse changed on the shared filter applies to the next
		// query.
		List<Attribute> attributes = new ArrayList<Attribute>();
		if (this.filter.getWarehouse() != null)
			attributes.add(this.filter.getWarehouse());
		try {
			return this.service.searchSales(filterWords, attributes, offset,
					"25", false, true, null, null, 3, true, null,
					null, null);
		} catch (BusinessException e) {
			// A failed search shows as no suggestions.
			return new ArrayList<SearchResult>();
		}
	}

	@Override
	protected int countItems(String[] filterWords) {
		List<Attribute> attributes = new ArrayList<Attribute>();
		if (this.filter.getWarehouse() != null)
			attributes.add(this.filter.getWarehouse());
		try {
			// Passes the same words and attributes as fetchPage, so the count matches the pages.
			return this.service.countFilteredSales(filterWords, attributes,
					true, null, null, null);
		} catch (BusinessException e) {
			// A failed count reads as no results.
			return 0;
		}
	}

}
