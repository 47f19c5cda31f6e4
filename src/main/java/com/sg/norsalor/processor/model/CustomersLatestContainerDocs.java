/*
 * Turns a Cart into a customer id plus one LanriMex per cart line, and back. fromData copies each
 * OrderGroupData field by field, reads optional nested objects only when they are present, and
 * converts nested items through LanriMexItem.fromData. toData sets the cart id and adds one line
 * per LanriMex from that document's own toData, so containersDocs must be non-null by then, filled
 * either by fromData or by the setter.
 */
package com.sg.norsalor.processor.model;

import app.model2.Cart;
import app.model2.OrderGroupData;
import app.model2.OrderItemGroup;

import java.util.ArrayList;
import java.util.List;

public class CustomersLatestContainerDocs implements ModelConvertor<Cart> {

	private List<LanriMex> containersDocs;

	private Long customerId;

	public List<LanriMex> getContainersDocs() {
		return containersDocs;
	}

	public Long getCustomerId() {
		return customerId;
	}

	public void setContainersDocs(List<LanriMex> containersDocs) {
		this.containersDocs = containersDocs;
	}

	public void setCustomerId(final Long customerId) {
		this.customerId = customerId;
	}

	@Override
	public void fromData(final Cart data) {
		this.customerId = data.getId();
		// A new list is made on each call, so fromData replaces earlier documents rather than
		// appending to them.
		this.containersDocs = new ArrayList<>();

		// data.getLines() must be non-null, because the loop has no check.
		for (OrderGroupData ogd : data.getLines()) {
			LanriMex lanriMex = new LanriMex();

			if (ogd.getId() != null) {
				// A numeric id is turned into a String because LanriMex keeps its id as text.
				lanriMex.setId(ogd.getId().toString());
			}
			if (ogd.getCurrency() != null) {
				lanriMex.setCurrencyId(ogd.getCurrency().getId());
			}

			lanriMex.setNumber(ogd.getNumber());
			lanriMex.setCounterPartName(ogd.getText());
			lanriMex.setCounterPartId(ogd.getKey());
			lanriMex.setDescription(ogd.getDescription());
			lanriMex.setClientId(ogd.getClientId());
			if (ogd.getStatus2() != null) {
				lanriMex.setStoreId(ogd.getStatus2().getServerPk());
			}
			lanriMex.setDate(ogd.getStartDate());

			// When the line has no items, the LanriMex items are not set at all, rather than set
			// to an empty list.
			if (ogd.getItems() != null) {
				List<LanriMexItem> cdis = new ArrayList<>();
				LanriMexItem cdi;
				for (OrderItemGroup oig : ogd.getItems()) {
					cdi = new LanriMexItem();
					cdi.fromData(oig);
					cdis.add(cdi);
				}

				lanriMex.setItems(cdis);
			}

			if (ogd.getCustomer() != null) {
				lanriMex.setCustomerId(ogd.getCustomer().getId());
			}
			if (ogd.getTourItemActivity() != null) {
				// Only the activity is null-checked. Its tour item and that item's tour are assumed
				// to be non-null.
				lanriMex.setTourId(ogd.getTourItemActivity().getTourItem().getTour().getId());
			}
			containersDocs.add(lanriMex);

		}

	}

	@Override
	public Cart toData() {
		Cart res = new Cart();
		res.setId(this.customerId);
		// containersDocs is iterated without a null check.
		for (LanriMex cd : this.containersDocs) {
			res.addLine(cd.toData());
		}
		return res;
	}

}
