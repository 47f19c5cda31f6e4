package app.model2;

import java.util.Date;
import java.util.List;

public class Appointment implements java.io.Serializable {
	private String code;
	private Long deadline;
	private String description;
	private Long firstId;
	private Long groupId;
	private Appointment parent;
	private Long id;
	private String label;
	private Long limit;
	private String note;
	private Double price;
	private Object product;
	private Long productId;
	private Double quantity;
	private ProductUnit room;
	private OrderCondition roster;
	private String salesAreaCode;
	private DocumentRecord schedule;
	private Long secondId;
	private Integer sequence;
	private List<AbstractDocument> slots;
	private NamedEntry status;
	private String title;
	private Long unitId;
	private Long version;
	/** The product pack (NorriLia), its pack item, the weight and the contact link, typed as on app.model2.Item. */
	private Offer category;
	private OrderItem2 priority;
	private Double weight;
	private ContactLink teacher;

	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public Long getDeadline() { return deadline; }
	public void setDeadline(Long deadline) { this.deadline = deadline; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public Long getFirstId() { return firstId; }
	public void setFirstId(Long firstId) { this.firstId = firstId; }
	public Long getGroupId() { return groupId; }
	public Appointment getParent() { return parent; }
	public void setParent(Appointment parent) { this.parent = parent; }
	public void setGroupId(Long groupId) { this.groupId = groupId; }
	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
	public Long getLimit() { return limit; }
	public void setLimit(Long limit) { this.limit = limit; }
	public String getNote() { return note; }
	public void setNote(String note) { this.note = note; }
	public Double getPrice() { return price; }
	public void setPrice(Double price) { this.price = price; }
	public Object getProduct() { return product; }
	public void setProduct(Object product) { this.product = product; }
	public Long getProductId() { return productId; }
	public void setProductId(Long productId) { this.productId = productId; }
	public Double getQuantity() { return quantity; }
	public void setQuantity(Double quantity) { this.quantity = quantity; }
	public ProductUnit getRoom() { return room; }
	public void setRoom(ProductUnit room) { this.room = room; }
	public OrderCondition getRoster() { return roster; }
	public void setRoster(OrderCondition roster) { this.roster = roster; }
	public String getSalesAreaCode() { return salesAreaCode; }
	public void setSalesAreaCode(String salesAreaCode) { this.salesAreaCode = salesAreaCode; }
	public DocumentRecord getSchedule() { return schedule; }
	public void setSchedule(DocumentRecord schedule) { this.schedule = schedule; }
	public Long getSecondId() { return secondId; }
	public void setSecondId(Long secondId) { this.secondId = secondId; }
	/** The line's SRV_PK, as ReturnInvoiceItem and SalesInvoiceDao read it (the same key setSecondId stores). */
	public Long getSecondId4() { return secondId; }
	public void setSecondId4(Long secondId4) { this.secondId = secondId4; }
	public Integer getSequence() { return sequence; }
	public void setSequence(Integer sequence) { this.sequence = sequence; }
	public List<AbstractDocument> getSlots() { return slots; }
	public void setSlots(List<AbstractDocument> slots) { this.slots = slots; }
	public NamedEntry getStatus() { return status; }
	public void setStatus(NamedEntry status) { this.status = status; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public Long getUnitId() { return unitId; }
	public void setUnitId(Long unitId) { this.unitId = unitId; }
	public Long getVersion() { return version; }
	public void setVersion(Long version) { this.version = version; }
	public Offer getCategory() { return category; }
	public void setCategory(Offer category) { this.category = category; }
	public OrderItem2 getPriority() { return priority; }
	public void setPriority(OrderItem2 priority) { this.priority = priority; }
	public Double getWeight() { return weight; }
	public void setWeight(Double weight) { this.weight = weight; }
	public ContactLink getTeacher() { return teacher; }
	public void setTeacher(ContactLink teacher) { this.teacher = teacher; }
}
