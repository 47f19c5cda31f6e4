package app.model2;

import java.util.Date;

public class VisibilityRecord implements java.io.Serializable {
	private Boolean active;
	private Long id;
	private Long parentId;
	private Long srvPk;
	private Boolean visible;
	private Date createdDate;
	private Date modifiedDate;

	public Boolean getActive() { return active; }
	public void setActive(Boolean active) { this.active = active; }
	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Long getParentId() { return parentId; }
	public void setParentId(Long parentId) { this.parentId = parentId; }
	public Long getSrvPk() { return srvPk; }
	public void setSrvPk(Long srvPk) { this.srvPk = srvPk; }
	public Boolean getVisible() { return visible; }
	public void setVisible(Boolean visible) { this.visible = visible; }
	public void setCreatedDate(Date createdDate) { this.createdDate = createdDate; }
	public void setModifiedDate(Date modifiedDate) { this.modifiedDate = modifiedDate; }
}

