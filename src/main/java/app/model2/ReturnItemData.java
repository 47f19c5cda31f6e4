package app.model2;

/**
 * Item of a return permit; the parent must also be a ReturnItemData.
 */
public class ReturnItemData extends ItemNode {

	private static final long serialVersionUID = 3956381183026228623L;
	private Resource2 detail;

	public Resource2 getDetail() {
		return detail;
	}

	public void setParentItem(ReturnItemData parentItem) {
		super.setParentNode(parentItem);
	}

	public void setDetail(Resource2 detail) {
		this.detail = detail;
	}

	/**
	 * Ordered by quantity compared as int values; quantities with equal int values compare as 0.
	 * Two null quantities compare as 0; a null quantity on one side throws.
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
