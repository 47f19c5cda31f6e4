package app.model2;

public class Attachment implements Identifiable {
	private Long id;
	private Long srvPk;
	private Long secondaryId;
	private String name;
	private byte[] data;
	private byte[] content;
	private Boolean hasChange;
	private Boolean deleted;
	private Boolean isDeleted;
	private Boolean primary;
	private Boolean isPrimary;
	private NamedEntry attachmentType;
	private NamedEntry mimeType;
	private NamedEntry type;
	private Customer2 customer;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Long getSrvPk() { return srvPk; }
	public void setSrvPk(Long srvPk) { this.srvPk = srvPk; }
	public Long getSecondaryId() { return secondaryId; }
	public void setSecondaryId(Long secondaryId) { this.secondaryId = secondaryId; }
	/** The server key (SRV_PK) under the name the DAO's writes and CustomerAttachment.fromData read: the one secondaryId field. */
	public Long getSecondaryIdValue() { return secondaryId; }
	public void setSecondaryIdValue(Long secondaryIdValue) { this.secondaryId = secondaryIdValue; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public byte[] getData() { return data; }
	public void setData(byte[] data) { this.data = data; }
	public byte[] getContent() { return content; }
	public void setContent(byte[] content) { this.content = content; }
	public Boolean getHasChange() { return hasChange; }
	public void setHasChange(Boolean hasChange) { this.hasChange = hasChange; }
	public Boolean getDeleted() { return deleted; }
	public void setDeleted(Boolean deleted) { this.deleted = deleted; }
	public Boolean getIsDeleted() { return isDeleted; }
	public void setIsDeleted(Boolean isDeleted) { this.isDeleted = isDeleted; }
	public Boolean getPrimary() { return primary; }
	public void setPrimary(Boolean primary) { this.primary = primary; }
	public Boolean getIsPrimary() { return isPrimary; }
	public void setIsPrimary(Boolean isPrimary) { this.isPrimary = isPrimary; }
	public NamedEntry getAttachmentType() { return attachmentType; }
	public void setAttachmentType(NamedEntry attachmentType) { this.attachmentType = attachmentType; }
	public NamedEntry getMimeType() { return mimeType; }
	public void setMimeType(NamedEntry mimeType) { this.mimeType = mimeType; }
	public NamedEntry getType() { return type; }
	public void setType(NamedEntry type) { this.type = type; }
	public Customer2 getCustomer() { return customer; }
	public void setCustomer(Customer2 customer) { this.customer = customer; }
	public boolean isDeleted() { return Boolean.TRUE.equals(deleted); }
	public boolean isPrimary() { return Boolean.TRUE.equals(primary); }
	/** The local id. */
	public Long getFirstId() { return id; }
	/** The server key. */
	public Long getSecondId() { return srvPk; }
}
