/*
 * Holds one invoice line on top of DrataNoItem, with links to the TellaTec item and the
 * SortableDocument it was made from, plus a definitive flag, a discount amount and a removed
 * state. Several accessors are aliases. getStatus and getTellaTecItem share one field, and
 * getDelivery and getSalesAssignmentItem share another. getType, getUnit, getTags and
 * setTrackingFactors pass straight through to the inherited item type, product unit and policy
 * results. Lines sort by their inherited quantity.
 */
package app.model2;

import app.order3.TellaTecItemData;

import java.util.List;
import java.util.Objects;

public class ColdNonDefinitiveInvoiceItemData extends DrataNoItem {

	private static final long serialVersionUID = 2890123081902380198L;

	private TellaTecItemData status;

	private Boolean definitive;

	private SortableDocument delivery;

	private Double discountAmount;

	private Boolean removedState;

	public ColdNonDefinitiveInvoiceItemData() {
		super();
	}

	public Boolean getDefinitive() {
		return definitive;
	}

	/**
	 * setOriginal stores the line in the parent's original-item slot; this cast throws
	 * ClassCastException if another subtype was put there through the parent.
	 */
	public ColdNonDefinitiveInvoiceItemData getOriginal() {
		return (ColdNonDefinitiveInvoiceItemData) super.getOriginalItem();
	}

	public TellaTecItemData getStatus() {
		return status;
	}

	public SortableDocument getDelivery() {
		return delivery;
	}

	public void setDefinitive(Boolean definitive) {
		this.definitive = definitive;
	}

	public void setOriginal(ColdNonDefinitiveInvoiceItemData original) {
		super.setOriginalItem(original);
	}

	public void setStatus(TellaTecItemData status) {
		this.status = status;
	}

	public void setDelivery(SortableDocument delivery) {
		this.delivery = delivery;
	}

	@Override
	public String toString() {
		return "ColdNonDefinitiveInvoiceItemData " + super.toString();
	}

	@Override
	public int compareTo(AbstractRecord another) {
		// Objects.equals returns 0 when both quantities are null, before any unboxing. Otherwise
		// 5.0 against 3.0 gives 1, and 3.0 against 5.0 gives -1.
		if (Objects.equals(getQuantity(), another.getQuantity())) {
			return 0;
		}
		if(getQuantity() > another.getQuantity()) {
			return 1;
		}
		return -1;
	}

	/**
	 * Passes the first twelve arguments to the parent, sets the delivery field directly, and sets
	 * the offer, order item, discount amount and status through setters; definitive and
	 * removedState stay null.
	 */
	public ColdNonDefinitiveInvoiceItemData(ProductUnit unit, DocumentRecord producer, Double quantity,
											Long id, Integer index,
											String name, DrataNoItem parent, OrderCondition description,
											NamedEntry region, Long settlement, List<AbstractDocument> amounts,
											ContactLink person, SortableDocument delivery,
											Offer offer, OrderItem2 customer,
											Double discount, TellaTecItemData status) {
		super(unit, producer, quantity, id, index, name, parent, description,
				region, settlement, amounts, person);
		this.delivery = delivery;
		setOffer(offer);
		setOrderItem(customer);
		setDiscountAmount(discount);
		setStatus(status);
	}

	/** The order assignment (TellaTec) item this line was made from. */
	public TellaTecItemData getTellaTecItem() {
		return status;
	}

	public void setTellaTecItem(TellaTecItemData tellaTecItem) {
		this.status = tellaTecItem;
	}

	/** The sales assignment item this line was made from. */
	public SortableDocument getSalesAssignmentItem() {
		return delivery;
	}

	public void setSalesAssignmentItem(SortableDocument salesAssignmentItem) {
		this.delivery = salesAssignmentItem;
	}

	public NamedEntry getType() {
		return getItemType();
	}

	/** The ITEM_TYPE lookup as the cold invoice DAO reads it: the same value as getType. */
	public void setType(NamedEntry type) {
		setItemType(type);
	}

	public ProductUnit getUnit() {
		return getProductUnit();
	}

	/** The policy result documents linked to the line. */
	public List<AbstractDocument> getTags() {
		return getPolicyResults();
	}

	public void setTrackingFactors(List<AbstractDocument> trackingFactors) {
		setPolicyResults(trackingFactors);
	}

	public Double getDiscountAmount() {
		return discountAmount;
	}

	public void setDiscountAmount(Double discountAmount) {
		this.discountAmount = discountAmount;
	}

	public Boolean getRemovedState() {
		return removedState;
	}

	/**
	 * A null removedState counts as not removed here, while getRemovedState returns the raw value,
	 * null included.
	 */
	public boolean isRemoved() {
		return Boolean.TRUE.equals(removedState);
	}
}
