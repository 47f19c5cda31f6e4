package app.model2;

import app.calc.AutoCompletePair;

/**
 * Line of a return permit request with a unit and a reference listing.
 */
public class PelriVoRequestItemData extends ItemNode {

	private static final long serialVersionUID = -1576810301995460231L;
	private AutoCompletePair unit;
	private Listing reference;

	public Listing getReference() {
		return reference;
	}

	public AutoCompletePair getUnit() {
		return unit;
	}

	public PelriVoRequestItemData getParent() {
		return (PelriVoRequestItemData) super.getParentNode();
	}

	/** The line's return reason: one value, under both names (the DAO loads it as the return reason). */
	public Resource2 getDetail() {
		return getReturnReason();
	}

	public void setReference(Listing reference) {
		this.reference = reference;
	}

	public void setUnit(AutoCompletePair unit) {
		this.unit = unit;
	}

	public void setParent(PelriVoRequestItemData parentItem) {
		super.setParentNode(parentItem);
	}

	public void setDetail(Resource2 detail) {
		setReturnReason(detail);
	}

	@Override
	public String toString() {
		return "PelriVoRequestItemData " + super.toString();
	}

	/**
	 * Ordered by quantity as int values; a null quantity sorts before any other.
	 */
	@Override
	public int compareTo(AbstractRecord another) {
		if (this.getQuantity() == null || another.getQuantity() == null) {
			return this.getQuantity() == another.getQuantity() ? 0 : (this.getQuantity() == null ? -1 : 1);
		}
		if (this.getQuantity().intValue() == another.getQuantity().intValue()) {
			return 0;
		} else {
			return this.getQuantity().intValue() > another.getQuantity().intValue() ? 1 : -1;
		}
	}

}
