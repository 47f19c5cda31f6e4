/*
 * Maps an Offer to this model and back. fromData copies the id, text, enabled flag and number into
 * the fields and wraps each OrderItem2 in a new NorriLiaItem. toData builds a fresh Offer and asks
 * each NorriLiaItem for its OrderItem2, in list order.
 */
package com.sg.norsalor.processor.model;

import app.model2.OrderItem2;
import app.model2.Offer;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts an Offer and its OrderItem2 entries to a pack with items, delegating each item to
 * NorriLiaItem.
 */
public class NorriLia implements ModelConvertor<Offer> {

	/**
	 * Carried to and from the Offer's enabled flag.
	 */
	private Boolean canDetermineQuantity;
	private Long id;
	private List<NorriLiaItem> items;
	private String name;
	private String number;

	public Boolean getCanDetermineQuantity() {
		return canDetermineQuantity;
	}

	public Long getId() {
		return id;
	}

	public List<NorriLiaItem> getItems() {
		return items;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public void setCanDetermineQuantity(Boolean canDetermineQuantity) {
		this.canDetermineQuantity = canDetermineQuantity;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setItems(List<NorriLiaItem> items) {
		this.items = items;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	@Override
	public void fromData(Offer offer) {
		this.id = offer.getId();
		this.name = offer.getText();
		this.canDetermineQuantity = offer.getEnabled();
		this.number = offer.getNumber();
		// When the offer has no item list, items keeps whatever it held before rather than being
		// cleared.
		if (offer.getItems() != null) {
			this.items = new ArrayList<NorriLiaItem>();
			for (OrderItem2 item : offer.getItems()) {
				NorriLiaItem packItem = new NorriLiaItem();
				packItem.fromData(item);
				items.add(packItem);
			}
		}
	}

	@Override
	public Offer toData() {
		Offer data = new Offer();
		data.setText(name);
		data.setNumber(number);
		data.setEnabled(canDetermineQuantity);
		data.setId(id);
		// A null items list leaves the Offer's items unset, while an empty list is sent as an
		// empty list.
		if (items != null) {
			List<OrderItem2> itemList = new ArrayList<OrderItem2>();
			for (NorriLiaItem item : items) {
				itemList.add(item.toData());
			}
			data.setItems(itemList);
		}
		return data;
	}

}
