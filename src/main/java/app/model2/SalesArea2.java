package app.model2;

/**
 * A sales type (TBL_DM_SALES_TYPE): name and the server key as the linked id.
 */
public class SalesArea2 implements Identifiable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Long linkedId;
	private String name;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	@Override
	public Long getFirstId() { return id; }
	@Override
	public Long getSecondId() { return linkedId; }
	public Long getLinkedId() { return linkedId; }
	public void setLinkedId(Long linkedId) { this.linkedId = linkedId; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	@Override
	public String toString() { return name; }
}
