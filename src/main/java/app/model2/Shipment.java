/*
 * Holds a customer header and an ordered, initially empty list of Order4 items, keyed by id.
 */
package app.model2;

import java.util.ArrayList;
import java.util.List;

public class Shipment implements Identifiable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Customer2 header;
	private List<Order4> items = new ArrayList<>();

	public void addItem(Order4 item) {
		items.add(item);
	}

	public Customer2 getHeader() {
		return header;
	}

	public Long getId() {
		return id;
	}

	@Override
	public Long getFirstId() {
		return id;
	}

	@Override
	public Long getSecondId() {
		return null;
	}

	public List<Order4> getItems() {
		return items;
	}
	public void setHeader(Customer2 header) {
		this.header = header;
	}

	/**
	 * Sets the given header on each current item through setCategory but does not store it in
	 * header, so setHeader must also be called if the two must agree; items added afterwards are
	 * not updated.
	 */
	public void applyHeaderToItems(Customer2 header) {
		for (Order4 entry : items) {
			entry.setCategory(header);
		}
	}

	public void setId(Long id) {
		this.id = id;
	}
}
