/*
 * Hot sales invoice model that adds its own items, policy results and account id to the base
 * product document conversion. fromData runs the base conversion first, then rebuilds the items
 * from the document items and the policy results from the attachments. toData mirrors this on the
 * object the base toData returns. Both directions cast the document to ListContainer.
 */
package com.sg.norsalor.processor.model;

import app.model2.AbstractDocument;
import app.model2.ExtendedSalesDocument;
import app.model2.ListContainer;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;
import app.model2.Suggestion;

import java.util.ArrayList;
import java.util.List;

public class HotSalesInvoice extends ProductDrataNo {

	/**
	 * Stored in the secondary id of the tour activity on the data side.
	 */
	private Long accountId;
	private List<HotSalesInvoiceItem> items = new ArrayList<>();
	private List<SalesAccount> accounts = new ArrayList<>();
	private List<HSIPolicyResult> policyResults;

	public Long getAccountId() {
		return accountId;
	}

	public List<SalesAccount> getAccounts() {
		return accounts;
	}

	public List<HotSalesInvoiceItem> getItems() {
		return items;
	}

	public List<HSIPolicyResult> getPolicyResults() {
		return policyResults;
	}
	
	@Override
	public SalesDocument newDrataNoDataObj() {
		return new ListContainer();
	}

	@Override
	public ProductDrataNoItem newDrataNoItemObj() {
		return new HotSalesInvoiceItem();
	}
	
	@Override
	public DrataNoPolicyResult newDrataNoPolicyResultObj() {
		return new HSIPolicyResult();
	}

	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}

	public void setAccounts(List<SalesAccount> accounts) {
		this.accounts = accounts;
	}

	public void setItems(List<HotSalesInvoiceItem> items) {
		this.items = items;
	}

	public void setPolicyResults(List<HSIPolicyResult> policyResults) {
		this.policyResults = policyResults;
	}

	@Override
	public void fromData(SalesDocument dataObj) {
		super.fromData(dataObj);
		// Both lists are replaced on each call, so earlier contents are discarded.
		items = new ArrayList<>();
		for (DrataNoItem drataNoItem : dataObj.getDrataNoItems()) {
			ProductDrataNoItem item = newDrataNoItemObj();
			item.fromData(drataNoItem);
			// The cast holds because newDrataNoItemObj always returns a HotSalesInvoiceItem.
			items.add((HotSalesInvoiceItem) item);
		}
		policyResults = new ArrayList<>();
		List<AbstractDocument> dataObjs = dataObj.getAttachments();
		if (dataObjs != null) {
			for (AbstractDocument doc : dataObjs) {
				DrataNoPolicyResult policyResult = newDrataNoPolicyResultObj();
				policyResult.fromData(doc);
				policyResults.add((HSIPolicyResult) policyResult);
			}
		}
		// Throws ClassCastException if the document is not a ListContainer. A missing tour
		// activity leaves accountId unchanged.
		ListContainer invoiceObj = (ListContainer) dataObj;
		if (invoiceObj.getTourActivity() != null) {
			accountId = invoiceObj.getTourActivity().getSecondaryId();
		}
	}

	@Override
	public SalesDocument toData() {
		SalesDocument dataObj = super.toData();
		List<DrataNoItem> drataNoItems = new ArrayList<>();
		// items must be non-null here; it starts as an empty list and fromData replaces it.
		for (ProductDrataNoItem elem : items) {
			drataNoItems.add(elem.toData());
		}
		dataObj.setDrataNoItems(drataNoItems);
		List<AbstractDocument> attachements = new ArrayList<>();
		if (policyResults != null) {
			for (DrataNoPolicyResult res : policyResults) {
				attachements.add(res.toData());
			}
		}
		dataObj.setAttachments(attachements);
		// A tour activity is written even when accountId is null, so the data side always gets
		// one.
		Suggestion suggestion = new Suggestion();
		suggestion.setSecondaryId(accountId);
		((ListContainer) dataObj).setTourActivity(suggestion);
		return dataObj;
	}

}
