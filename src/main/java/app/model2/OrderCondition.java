package app.model2;

/**
 * A sales policy (TBL_DM_SALES_POLICY): its server key, title, type and type title, whether it is
 * definitive and whether its free products need confirming, and its enforcement and effect-type
 * lookups.
 */
public class OrderCondition implements java.io.Serializable {
	private Long id;
	private Long linkedId;
	private String code;
	private String description;
	private String note;
	private String title;
	private Boolean enabled;
	private Boolean checked;
	private NamedEntry primary;
	private NamedEntry secondary;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Long getLinkedId() { return linkedId; }
	public void setLinkedId(Long linkedId) { this.linkedId = linkedId; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getNote() { return note; }
	public void setNote(String note) { this.note = note; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public Boolean getEnabled() { return enabled; }
	public void setEnabled(Boolean enabled) { this.enabled = enabled; }
	public boolean isEnabled() { return Boolean.TRUE.equals(enabled); }
	public boolean isChecked() { return Boolean.TRUE.equals(checked); }
	public void setChecked(Boolean checked) { this.checked = checked; }
	public NamedEntry getPrimary() { return primary; }
	public void setPrimary(NamedEntry primary) { this.primary = primary; }
	public NamedEntry getSecondary() { return secondary; }
	public void setSecondary(NamedEntry secondary) { this.secondary = secondary; }
}
