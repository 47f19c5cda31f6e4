package app.model2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Order document whose child nodes are OrderItemData.
 */
public class OrderData extends SalesDocument {

	private static final long serialVersionUID = -4186437253051506749L;
	private Date date;
	private DistributionShiftData store;
	@Nullable
	private Document4 customer4;
	@Nullable
	private CodeRef reason;
	@Nullable
	private Integer quantity2;
	/**
	 * Starts as an empty string and is marked non-null, so callers can use it without a null
	 * check.
	 */
	@NonNull
	private String comment2 = "";
	@Nullable
	private FormSection status;
	private Long orderId;
	private Long sellerId;
	private boolean closed2;

	public void setClosed(boolean closed) {
		this.closed2 = closed;
	}

	/**
	 * Copies the list into a new list of nodes, so later changes to the caller's list do not reach
	 * the document.
	 */
	public void setItems(List<OrderItemData> value) {
		super.setChildren(new ArrayList<ItemNode>(value));
	}

	public void setCustomer(@Nullable Document4 customer) {
		this.customer4 = customer;
	}

	public void setReason(@Nullable CodeRef reason) {
		this.reason = reason;
	}

	public void setQuantity(@Nullable Integer quantity) {
		this.quantity2 = quantity;
	}

	public void setStatus(@Nullable FormSection status) {
		this.status = status;
	}

	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}

	public Long getSellerId() {
		return sellerId;
	}

	@NonNull
	public String getComment2() {
		return comment2;
	}

	public Date getDate() {
		return this.date;
	}

	public DistributionShiftData getStore() {
		return this.store;
	}

	/**
	 * A fresh list on every call; a child of another type throws ClassCastException.
	 */
	public List<OrderItemData> getItems() {
		List<OrderItemData> xItems = new ArrayList<>();
		for (ItemNode oI : super.getChildren())
			xItems.add((OrderItemData) oI);
		return xItems;
	}

	/**
	 * Getter names carry different numbers than the fields, but each reads the matching field:
	 * customer4 here, status in getStatus3.
	 */
	@Nullable
	public Document4 getCustomer3() {
		return this.customer4;
	}

	@Nullable
	public CodeRef getReason() {
		return this.reason;
	}

	@Nullable
	public Integer getQuantity2() {
		return quantity2;
	}

	@Nullable
	public FormSection getStatus3() {
		return this.status;
	}

	public Long getOrderId() {
		return this.orderId;
	}

	public boolean isClosed() {
		return closed2;
	}

	public void setSellerId(Long sellerId) {
		this.sellerId = sellerId;
	}

	public void setComment2(@NonNull String comment2) {
		this.comment2 = comment2;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setStore(DistributionShiftData store) {
		this.store = store;
	}

	@Override
	@NonNull
	public String toString() {
		return "OrderData " + super.toString();
	}

}
