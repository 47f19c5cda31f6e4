/*
 * Read-only row view of one OrderItemGroup for printed order lines, sortable by the group's
 * priority. setOrderItemGroup must run before the text getters, which otherwise throw
 * IllegalStateException. The getters return blank where the item or a field is missing.
 */
package app.ledger;

import app.model2.Identifiable;
import app.model2.OrderItemGroup;
import app.util.AppUtils;

import java.util.Objects;

public class LineItem implements Comparable<LineItem>, Identifiable {
	
	private static final long serialVersionUID = 3825301853710102914L;
	
	private OrderItemGroup orderItemGroup;
	
	private void checkInitialized() {
		if(orderItemGroup == null) throw new IllegalStateException();
	}

	private String nonNull(String text) {
		return (text != null) ? text : "";
	}

	@Override
	public int compareTo(LineItem other) {
		// Equal priorities, including both null, compare as 0. Otherwise the unboxed values
		// decide; for example, 3 against 5 gives -1. For that reason priorities must be set unless
		// both are null.
		if(Objects.equals(orderItemGroup.getPriority(), other.orderItemGroup.getPriority())) return 0;
		return (orderItemGroup.getPriority() > other.orderItemGroup.getPriority()) ? 1 : -1;
	}

	public String getAmount() {
		checkInitialized();
		return nonNull(AppUtils.formatDecimal(orderItemGroup.getValueString()));
	}

	public Long getFirstId() {
		return (orderItemGroup != null) ? orderItemGroup.getFirstId() : null;
	}

	public String getNumber() {
		checkInitialized();
		// Quantity must be non-null, since it is converted with toString before nonNull sees it.
		return nonNull(orderItemGroup.getQuantity().toString());
	}

	public Long getSecondId() {
		return (orderItemGroup != null) ? orderItemGroup.getSecondId() : null;
	}

	public String getTotal() {
		checkInitialized();
		return nonNull(AppUtils.formatDecimal(orderItemGroup.getPriceString()));
	}

	public String getCode() {
		checkInitialized();
		if(orderItemGroup.getItem() == null || orderItemGroup.getItem().getCode() == null) return "";
		return nonNull(orderItemGroup.getItem().getCode());
	}

	public String getDescription() {
		checkInitialized();
		if(orderItemGroup.getItem() == null || orderItemGroup.getItem().getTitle() == null) return "";
		return nonNull(orderItemGroup.getItem().getTitle());
	}

	/**
	 * Returns the item's fee as text, or blank when item or fee is absent.
	 */
	public String getPaid() {
		// The text comes from the item's summary field.
		checkInitialized();
		if(orderItemGroup.getItem() == null || orderItemGroup.getItem().getSummary() == null)
			return "";
		return nonNull(orderItemGroup.getItem().getSummary());
	}
	
	public LineItem() {
	}

	public void setOrderItemGroup(OrderItemGroup orderItemGroup) {
		this.orderItemGroup = orderItemGroup;
	}

}
