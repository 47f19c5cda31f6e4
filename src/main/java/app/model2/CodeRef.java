package app.model2;

/**
 * A broker related to the user (TBL_DM_RELATED_BROKER): the broker's code as parent id, its name as
 * code, whether the row is deleted (enabled) and the user it belongs to (version).
 */
public class CodeRef implements Identifiable {
	private Long id;
	private Long parentId;
	private String code;
	private Boolean enabled;
	private Long version;

	public CodeRef() {
	}

	public CodeRef(Long id, Long parentId, String code) {
		this.id = id;
		this.parentId = parentId;
		this.code = code;
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Long getParentId() { return parentId; }
	public void setParentId(Long parentId) { this.parentId = parentId; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public Boolean getEnabled() { return enabled; }
	public void setEnabled(Boolean enabled) { this.enabled = enabled; }
	public Long getVersion() { return version; }
	public void setVersion(Long version) { this.version = version; }
	/** The local id. */
	public Long getFirstId() { return id; }
	public Long getSecondId() { return null; }
}
