package model;


public class ProductListEntry implements java.io.Serializable {
	private String code;
	private Boolean deleted;
	private Long id;
	private String name;
	private Integer priority;
	private Long serverId;

	public void setCode(String code) { this.code = code; }
	public void setDeleted(Boolean deleted) { this.deleted = deleted; }
	public void setId(Long id) { this.id = id; }
	public void setName(String name) { this.name = name; }
	public void setPriority(Integer priority) { this.priority = priority; }
	public void setServerId(Long serverId) { this.serverId = serverId; }
}

