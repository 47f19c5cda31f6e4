package app.model2;

public class Settings2 implements Identifiable {
	private Long firstId;
	private Long srvPk;
	private Long ownerId;
	private Long parentId;
	private String code;
	private String title;
	private String reference;
	private String summary;
	private String note;
	private String category;
	private String description;
	/** The address type: 1 delivery, 2 main, 3 sub; 0 none yet (a new address). */
	private Integer priority = 0;
	private AutoCompleteItem options;
	private LocationRecord settings;
	private Object partnerRole;

	public Long getFirstId() { return firstId; }
	/** The second key is the server key (SRV_PK), kept in ownerId. */
	@Override
	public Long getSecondId() { return ownerId; }
	public void setFirstId(Long firstId) { this.firstId = firstId; }
	public Long getSrvPk() { return srvPk; }
	public void setSrvPk(Long srvPk) { this.srvPk = srvPk; }
	public Long getOwnerId() { return ownerId; }
	public void setOwnerId(Long ownerId) { this.ownerId = ownerId; }
	public Long getParentId() { return parentId; }
	public void setParentId(Long parentId) { this.parentId = parentId; }
	/** The row id (_id), the same as the first key. */
	public Long getId() { return firstId; }
	public void setId(Long id) { this.firstId = id; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getReference() { return reference; }
	public void setReference(String reference) { this.reference = reference; }
	public String getSummary() { return summary; }
	public void setSummary(String summary) { this.summary = summary; }
	public String getNote() { return note; }
	public void setNote(String note) { this.note = note; }
	/** The street address: one value with the code (stored as LOCATION, sent as details). */
	public String getAuthor() { return code; }
	public void setAuthor(String author) { this.code = author; }
	public String getCategory() { return category; }
	public void setCategory(String category) { this.category = category; }
	/** The postal code: one value with the description (stored as ZIP_CODE, sent as zipCode). */
	public String getZipCode() { return description; }
	public void setZipCode(String zipCode) { this.description = zipCode; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public Integer getPriority() { return priority; }
	public void setPriority(Integer priority) { this.priority = priority; }
	public AutoCompleteItem getOptions() { return options; }
	public void setOptions(AutoCompleteItem options) { this.options = options; }
	public LocationRecord getSettings() { return settings; }
	public void setSettings(LocationRecord settings) { this.settings = settings; }
	public Object getPartnerRole() { return partnerRole; }
	public void setPartnerRole(Object partnerRole) { this.partnerRole = partnerRole; }

	/** The address's city and label, as the customer address screens show them. */
	private String city;
	private String label;

	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
	public String getZip() { return getZipCode(); }
	public void setZip(String zip) { setZipCode(zip); }
	// The two address terms that the printed documents show; their source is unknown.
	private String term1;
	private String term2;
	public String getTerm1() { return term1; }
	public String getTerm2() { return term2; }
}
