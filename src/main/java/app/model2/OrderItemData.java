/*
 * An order line node holding product inventory details, a returned flag, an approval flag and its
 * own Long quantity; its date comes from the inventory's expiry when available, and its parent is
 * the base node cast back to this type.
 */
package app.model2;

import androidx.annotation.Nullable;

import app.product.expiry.ProductExpiryHelper;

import java.util.Date;

public class OrderItemData extends ItemNode {

	private static final long serialVersionUID = -8413134441373320498L;
	private ProductInventoryData detail;
	private boolean returned;
	private Long quantity3;
	private Boolean approved;

	@Override
	@Nullable
	public Date getDate() {
		// Both the inventory detail and that detail's own detail must be non-null to parse an
		// expiry date; otherwise the base date is returned, which may also be null.
		if (detail != null && detail.getDetail() != null) {
			return ProductExpiryHelper.parseExpiryDate(detail.getDetail());
		}
		return super.getDate();
	}

	public Boolean getApproved() {
		return approved;
	}

	public Long getQuantity3() {
		return quantity3;
	}

	/**
	 * Casts the base parent node, so a parent of another node type throws ClassCastException.
	 */
	public OrderItemData getParent() {
		return (OrderItemData) super.getParentNode();
	}

	public ProductInventoryData getDetail() {
		return detail;
	}

	public boolean isReturned() {
		return returned;
	}

	public void setApproved(Boolean approved) {
		this.approved = approved;
	}

	/**
	 * Stores into quantity3, read back by getQuantity3; compareTo reads getQuantity, which is a
	 * different value.
	 */
	public void setQuantity(Long quantity) {
		this.quantity3 = quantity;
	}

	public void setParent(OrderItemData parentItem) {
		super.setParentNode(parentItem);
	}

	public void setDetail(ProductInventoryData detail) {
		this.detail = detail;
	}

	public void setReturned(boolean returned) {
		this.returned = returned;
	}

	@Override
	public String toString() {
		return "OrderItemData " + super.toString();
	}

	/**
	 * Equal quantities compare as 0 whether or not they are held in the same object; a null
	 * quantity throws.
	 */
	@Override
	public int compareTo(AbstractRecord another) {
		if (this.getQuantity() == another.getQuantity()
				|| this.getQuantity().intValue() == another.getQuantity().intValue()) {
			return 0;
		} else {
			return this.getQuantity().intValue() > another.getQuantity().intValue() ? 1 : -1;
		}
	}
}
