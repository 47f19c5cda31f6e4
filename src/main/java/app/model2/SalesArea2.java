package app.model2;

/**
 * A sales area or sales type entry (TBL_DM_SALES_TYPE rows are read as these): a named entry with
 * the server key as its linked id.
 */
public class SalesArea2 extends NamedEntry {

	private static final long serialVersionUID = 1L;

	private Long linkedId;

	@Override
	public Long getSecondId() { return linkedId; }
	public Long getLinkedId() { return linkedId; }
	public void setLinkedId(Long linkedId) { this.linkedId = linkedId; }

	@Override
	public String toString() { return getName(); }
}
