package app.model2;

public class Attribute implements Identifiable {
	private Long id;
	private Long srvPk;
	private Long serverPk;
	private Long stockId;
	private NamedEntry contact;
	private String code;
	private String name;
	private Integer limit;
	private Integer priority;
	private ContactProfile category;
	private Object question;
	private Object section;
	private boolean deleted;

	public Attribute() {
	}

	/** A tag row as the customer DAO reads it: keys, type, category, name, code, deleted flag and priority. */
	public Attribute(Long srvPk, Long id, NamedEntry contact, ContactProfile category, String name, String code,
			boolean deleted, Integer priority) {
		this.srvPk = srvPk;
		this.id = id;
		this.contact = contact;
		this.category = category;
		this.name = name;
		this.code = code;
		this.deleted = deleted;
		this.priority = priority;
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Long getSrvPk() { return srvPk; }
	public void setSrvPk(Long srvPk) { this.srvPk = srvPk; }
	public Long getServerPk() { return serverPk; }
	public void setServerPk(Long serverPk) { this.serverPk = serverPk; }
	public Long getStockId() { return stockId; }
	public void setStockId(Long stockId) { this.stockId = stockId; }
	public NamedEntry getContact() { return contact; }
	public void setContact(NamedEntry contact) { this.contact = contact; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	// The tag's name: TagDao, ProductDao and Tag.toData set it as the description, the report filters read it as the name.
	public String getDescription() { return name; }
	public void setDescription(String description) { this.name = description; }
	public Integer getLimit() { return limit; }
	public void setLimit(Integer limit) { this.limit = limit; }
	public Integer getPriority() { return priority; }
	public void setPriority(Integer priority) { this.priority = priority; }
	public ContactProfile getCategory() { return category; }
	public void setCategory(ContactProfile category) { this.category = category; }
	public Object getQuestion() { return question; }
	public void setQuestion(Object question) { this.question = question; }
	public Object getSection() { return section; }
	public void setSection(Object section) { this.section = section; }
	/** The local id. */
	public Long getFirstId() { return id; }
	/** The server key. */
	public Long getSecondId() { return srvPk; }
}
