package app.model2;

import java.util.List;

public class ContactProfile implements Identifiable {
	private Long id;
	private Long secondId;
	private String code;
	private String name;
	private String description;
	private Long secondValue;
	private Integer priority;
	private Integer count;
	private Boolean active;
	private Boolean enabled;
	private NamedEntry status;
	private NamedEntry contact;
	private ContactProfile parent;
	private ContactProfile category;
	private List<Attribute> attributes;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	// The local id: TagDao's and ProductDao's reads and the receive's match set it as firstId, their writes read it here.
	public Long getFirstId() { return id; }
	public void setFirstId(Long firstId) { this.id = firstId; }
	public Long getSecondId() { return secondId; }
	public void setSecondId(Long secondId) { this.secondId = secondId; }
	public Long getSrvPk() { return secondId; }
	public void setSrvPk(Long srvPk) { this.secondId = srvPk; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	// The server id: Category.toData and TagDao's reads set it as secondId, TagDao's writes and the receive's match read it here,
	// CustomerDao's and ProductDao's tag links as srvPk.
	public Long getSecondValue() { return secondId; }
	public void setSecondValue(Long secondValue) { this.secondId = secondValue; }
	public Integer getPriority() { return priority; }
	public void setPriority(Integer priority) { this.priority = priority; }
	public Integer getCount() { return count; }
	public void setCount(Integer count) { this.count = count; }
	public Boolean getActive() { return active; }
	public void setActive(Boolean active) { this.active = active; }
	public Boolean getEnabled() { return enabled; }
	public void setEnabled(Boolean enabled) { this.enabled = enabled; }
	public NamedEntry getStatus() { return status; }
	public void setStatus(NamedEntry status) { this.status = status; }
	public NamedEntry getContact() { return contact; }
	public void setContact(NamedEntry contact) { this.contact = contact; }
	public ContactProfile getParent() { return parent; }
	public void setParent(ContactProfile parent) { this.parent = parent; }
	public ContactProfile getCategory() { return category; }
	public void setCategory(ContactProfile category) { this.category = category; }
	// The category's tags: Category.toData and the report filters set and read them as notes, TagDao's reads as attributes.
	public List<Attribute> getNotes() { return attributes; }
	public void setNotes(List<Attribute> notes) { this.attributes = notes; }
	public List<Attribute> getAttributes() { return attributes; }
	public void setAttributes(List<Attribute> attributes) { this.attributes = attributes; }
	public boolean isActive() { return Boolean.TRUE.equals(active); }
}
