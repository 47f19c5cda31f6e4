/*
 * Turns a Shipment into a customer id plus a list of invoice summaries, and back. fromData maps
 * each Order4 to a LatestInvoicesInfo and converts its Item children through
 * InvoicesItem.fromData. toData adds one shipment item per summary, taken from that summary's own
 * toData.
 */
package com.sg.norsalor.processor.model;

import app.model2.Item;
import app.model2.Order4;
import app.model2.Shipment;

import java.util.ArrayList;
import java.util.List;

public class CustomersLatestInvoicesInfo implements ModelConvertor<Shipment> {
	private Long customerId;

	private List<LatestInvoicesInfo> invoices;

	public Long getCustomerId() {
		return customerId;
	}

	public List<LatestInvoicesInfo> getInvoices() {
		return invoices;
	}

	public void setCustomerId(final Long customerId) {
		this.customerId = customerId;
	}

	public void setInvoices(final List<LatestInvoicesInfo> invoices) {
		this.invoices = invoices;
	}

	@Override
	public void fromData(final Shipment data) {
		this.customerId = data.getId();
		this.invoices = new ArrayList<>();

		LatestInvoicesInfo shareData;

		for (Order4 datum : data.getItems()) {
			shareData = new LatestInvoicesInfo();
			shareData.setId(datum.getId());
			shareData.setIsReturnInvoice(datum.isActive());
			// The agent here and the rule below are read without null checks, so every order must
			// have both.
			shareData.setPaymentAgreementId(datum.getAgent().getId());
			shareData.setPaymentAgreementName(datum.getLabel());
			shareData.setNetPrice(datum.getDiscount());
			shareData.setReductionAmount(datum.getSubtotal());
			shareData.setSettledAmount(datum.getNet());
			shareData.setCurrencyId(datum.getRule().getId());
			shareData.setNumber(datum.getNumber());

			for (Item entry : datum.getItems()) {
				InvoicesItem item = new InvoicesItem();
				item.fromData(entry);
				// Items are added to the list the getter returns, so that list must be non-null
				// and mutable.
				shareData.getItems().add(item);
			}

			this.invoices.add(shareData);
		}

	}

	@Override
	public Shipment toData() {
		Shipment res = new Shipment();
		res.setId(getCustomerId());
		// invoices must be non-null here, either from fromData or from the setter.
		for (LatestInvoicesInfo datum : invoices) {
			res.addItem(datum.toData());
		}
		return res;
	}

}
