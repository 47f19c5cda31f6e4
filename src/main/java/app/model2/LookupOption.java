package app.model2;

/** A survey entity group: a node of the tree of survey groups (its server key and its parent's). */
public class LookupOption implements app.ui.numeric.AutoCompleteItem {
	private Long id;
	private Long srvPk;
	private Long parentId;
	private String name;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Long getSrvPk() { return srvPk; }
	public void setSrvPk(Long srvPk) { this.srvPk = srvPk; }
	public Long getParentId() { return parentId; }
	public void setParentId(Long parentId) { this.parentId = parentId; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	/** The local id. */
	public Long getFirstId() { return id; }
	/** The server key. */
	public Long getSecondId() { return srvPk; }
	/** Filtered and shown by name. */
	public String getAutoCompleteText() { return name; }
	public String getAutoCompleteCode() { return null; }
	public String getAutoCompleteSummary() { return null; }
	public boolean isSelected() { return false; }
}
