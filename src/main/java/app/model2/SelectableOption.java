package app.model2;

/**
 * A container row of a distribution assignment: container id, quantity, vehicle-repository flag,
 * code, container name and menu name; the sort order is the container's server key.
 */
public class SelectableOption implements Identifiable, Selectable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Long parentId;
	private double value;
	private boolean enabled;
	private String code;
	private String name;
	private String label;
	private Long sortOrder;
	private boolean selected;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Long getParentId() { return parentId; }
	public void setParentId(Long parentId) { this.parentId = parentId; }
	public double getValue() { return value; }
	public void setValue(double value) { this.value = value; }
	/** The quantity is the one value a container row holds, at index 0. */
	public double valueAt(int index) {
		if (index != 0) throw new IndexOutOfBoundsException("index " + index);
		return value;
	}
	public boolean isEnabled() { return enabled; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
	/** The server key of the container. */
	public Long getSortOrder() { return sortOrder; }
	public Long getFirstId() { return id; }
	/** The server key of the container. */
	public Long getSecondId() { return sortOrder; }
	public void setSortOrder(Long sortOrder) { this.sortOrder = sortOrder; }
	public boolean isSelected() { return selected; }
	public void setSelected(boolean selected) { this.selected = selected; }
	/** One value (the quantity), labelled with the container's measurement unit. */
	public int getKind() { return 1; }
	public String labelAt(int index) { return label; }
	/** Shown as a numbered row in the bill of lading's lists. */
	public int getDataType() { return 4; }
}
