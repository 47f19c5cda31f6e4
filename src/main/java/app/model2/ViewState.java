package app.model2;

public class ViewState implements java.io.Serializable {
	private Long firstId;
	private Long parentId;
	private String title;
	private NamedEntry detail;
	private Boolean ready;
	private Boolean enabled;
	private Boolean expanded;
	private Boolean pinned;
	private Boolean archived;
	private Boolean visible;
	private Boolean deleted;

	public Long getFirstId() { return firstId; }
	public void setFirstId(Long firstId) { this.firstId = firstId; }
	public Long getParentId() { return parentId; }
	public void setParentId(Long parentId) { this.parentId = parentId; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public NamedEntry getDetail() { return detail; }
	public void setDetail(NamedEntry detail) { this.detail = detail; }
	public Boolean getReady() { return ready; }
	public void setReady(Boolean ready) { this.ready = ready; }
	public Boolean getEnabled() { return enabled; }
	public void setEnabled(Boolean enabled) { this.enabled = enabled; }
	public Boolean getExpanded() { return expanded; }
	public void setExpanded(Boolean expanded) { this.expanded = expanded; }
	public Boolean getPinned() { return pinned; }
	public void setPinned(Boolean pinned) { this.pinned = pinned; }
	public Boolean getArchived() { return archived; }
	public void setArchived(Boolean archived) { this.archived = archived; }
	public Boolean getVisible() { return visible; }
	public void setVisible(Boolean visible) { this.visible = visible; }
	public Boolean getDeleted() { return deleted; }
	public void setDeleted(Boolean deleted) { this.deleted = deleted; }
	public boolean isReady() { return Boolean.TRUE.equals(ready); }
	public boolean isEnabled() { return Boolean.TRUE.equals(enabled); }
	public boolean isExpanded() { return Boolean.TRUE.equals(expanded); }
	public boolean isPinned() { return Boolean.TRUE.equals(pinned); }
	public boolean isArchived() { return Boolean.TRUE.equals(archived); }
	public boolean isVisible() { return Boolean.TRUE.equals(visible); }
	public boolean isDeleted() { return Boolean.TRUE.equals(deleted); }
}
