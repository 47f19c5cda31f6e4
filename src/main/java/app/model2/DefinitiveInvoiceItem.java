/*
 * An invoice item that keeps its link in definitiveId. That one value is reported both as the
 * first id and as the link id, and setSecondId is what writes it.
 */
package app.model2;

import java.util.Objects;

public class DefinitiveInvoiceItem extends DrataNoItem {
	private static final long serialVersionUID = 7523890290963231498L;
	private Long definitiveId;
	public void copyFrom(DefinitiveInvoiceItem item) {
		super.copyFieldsFrom(item);
	}
	@Override
	public Long getFirstId() {
		return definitiveId;
	}
	@Override
	public Long getSecondId() {
		return null;
	}
	@Override
	public Long getLinkId() {
		return definitiveId;
	}
	@Override
	public String toString() {
		return "ColdDefinitiveInvoiceItemData " + super.toString();
	}
	@Override
	public void setSecondId(Long id) {
		definitiveId = id;
	}
	/**
	 * Orders by quantity. Equal quantities, both null included, give 0 without unboxing; otherwise
	 * Double.compare decides, so a quantity of 2 against 5 gives a negative result.
	 */
	@Override
	public int compareTo(AbstractRecord other) {
		return Objects.equals(getQuantity(), other.getQuantity()) ? 0 : Double.compare(getQuantity(), other.getQuantity());
	}
	public NamedEntry getType() {
		return getItemType();
	}
	/** The ITEM_TYPE lookup as the cold invoice DAO reads it: the same value as getType. */
	public void setType(NamedEntry type) {
		setItemType(type);
	}
}
