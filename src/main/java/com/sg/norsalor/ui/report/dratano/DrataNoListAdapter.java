/*
 * Supplies paged customer suggestions for an autocomplete field. Searches are limited to the
 * current user's sales office and, when the shared InvoiceFilter has a branch, to that branch
 * attribute. fetchPage asks for pages of "25" starting at the given offset, and a
 * BusinessException yields an empty page. countItems gives the total for the same words and
 * attributes.
 */
package com.sg.norsalor.ui.report.dratano;

import app.autocomplete.AutoCompleteAdapter;
import app.invoice.filter.InvoiceFilter;
import app.model2.Attribute;
import app.model2.Customer2;
import app.sales.ServiceLocator;
import app.service.AttachmentService;
import app.util.SessionManager;

import android.content.Context;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.ArrayList;
import java.util.List;

public class DrataNoListAdapter extends AutoCompleteAdapter<Customer2> {

	private final AttachmentService service;
	private final InvoiceFilter filter;

	public DrataNoListAdapter(Context context, int textViewResourceId,
			InvoiceFilter filter) {
		super(context, textViewResourceId);
		this.service = ServiceLocator.getAttachmentService();
		this.filter = filter;
		// Runs last, once service and filter are assigned, so anything it triggers in the fetch
		// methods sees both fields set.
		reload();
	}

	@Override
	protected List<Customer2> fetchPage(String[] filterWords, int offset) {
		// The attribute list is rebuilt on each call, so a branch changed later on the shared
		// filter applies to the next query.
		List<Attribute> attributes = new ArrayList<Attribute>();
		if (this.filter.getBranch() != null)
			attributes.add(this.filter.getBranch());
		try {
			return this.service.searchCustomersWithAttributes(SessionManager.getInstance()
					.getCurrentUserSalesOfficeId(), filterWords, attributes,
					offset, "25", true);
		} catch (BusinessException e) {
			// A failed search shows as no suggestions instead of an error.
			return new ArrayList<Customer2>();
		}
	}

	@Override
	protected int countItems(String[] filterWords) {
		List<Attribute> attributes = new ArrayList<Attribute>();
		if (this.filter.getBranch() != null)
			attributes.add(this.filter.getBranch());
		// Uses the same office, words and attributes as fetchPage, so the count matches the pages;
		// exceptions here are not caught.
		return this.service.countCustomersWithAttributes(SessionManager.getInstance()
				.getCurrentUserSalesOfficeId(), filterWords, attributes);
	}
}
