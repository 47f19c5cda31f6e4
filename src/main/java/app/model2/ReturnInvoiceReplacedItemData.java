/*
 * A line node recording a return amount, a replacement amount, a replaced flag and the item data
 * that replaces it.
 */
package app.model2;

public class ReturnInvoiceReplacedItemData extends ItemNode {

	private static final long serialVersionUID = -4928471067174091289L;

	private Double returnAmount;
	private Double replacementAmount;
	private Boolean replaced;
	private ReturnInvoiceItemData replacementData;

	public Double getReturnAmount() {
		return returnAmount;
	}

	public Double getReplacementAmount() {
		return replacementAmount;
	}

	/**
	 * Returns the boxed flag, which is null until setReplaced is called, so unboxing it without a
	 * check throws.
	 */
	public Boolean isReplaced() {
		return replaced;
	}

	public ReturnInvoiceItemData getReplacementData() {
		return replacementData;
	}

	public void setReturnAmount(Double returnAmount) {
		this.returnAmount = returnAmount;
	}

	public void setReplacementAmount(Double replacementAmount) {
		this.replacementAmount = replacementAmount;
	}

	public void setReplaced(Boolean replaced) {
		this.replaced = replaced;
	}

	public void setReplacementData(ReturnInvoiceItemData replacementData) {
		this.replacementData = replacementData;
	}

	@Override
	public String toString() {
		return "ReturnInvoiceReplacedItemData " + super.toString();
	}

	@Override
	public int compareTo(AbstractRecord another) {
		// Always 0, so a stable sort leaves these lines in the order it received them.
		return 0;
	}

}
