package app.model2;

/**
 * An item with a place in a sorted list.
 */
public class OrderedItem implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private Integer sortOrder;

	public Integer getSortOrder() { return sortOrder; }
}
