package app.model2;

import java.util.Date;
import java.util.List;

public class OrderDocument implements Identifiable {
	private Boolean active;
	private Object amount;
	private List<CountItem> attachments;
	private com.sg.norsalor.data.MainBrokerData broker;
	private NamedEntry category;
	private String code;
	private FormSection condition;
	private Object customer;
	private Date date;
	private Object deliveryType;
	private String description;
	private List<Object> details;
	private List entries;
	private Long firstId;
	private Object grade;
	private Long id;
	private Long itemId;
	private Object longExtra;
	private String name;
	private String number;
	private List<SelectableOption> options;
	private Long parentId;
	private DistributionShiftData partner;
	private Object paymentAgreement;
	private Object place;
	private Object pricing;
	private String remark;
	private Object saleType;
	private Object salesArea;
	private Long secondId;
	private Long secondaryId;
	private Integer sequence;
	private List subItems;
	private String text;
	private Object userCyvoTro;
	private Document4 warehouse;

	public Boolean getActive() { return active; }
	public boolean isActive() { return Boolean.TRUE.equals(active); }
	public void setActive(Boolean active) { this.active = active; }
	public Object getAmount() { return amount; }
	public void setAmount(Object amount) { this.amount = amount; }
	public List<CountItem> getAttachments() { return attachments; }
	public void setAttachments(List<CountItem> attachments) { this.attachments = attachments; }
	public com.sg.norsalor.data.MainBrokerData getBroker() { return broker; }
	public void setBroker(com.sg.norsalor.data.MainBrokerData broker) { this.broker = broker; }
	public NamedEntry getCategory() { return category; }
	public void setCategory(NamedEntry category) { this.category = category; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public FormSection getCondition() { return condition; }
	public void setCondition(FormSection condition) { this.condition = condition; }
	public Object getCustomer() { return customer; }
	public void setCustomer(Object customer) { this.customer = customer; }
	public Date getDate() { return date; }
	public void setDate(Date date) { this.date = date; }
	public Object getDeliveryType() { return deliveryType; }
	public void setDeliveryType(Object deliveryType) { this.deliveryType = deliveryType; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public List<Object> getDetails() { return details; }
	public void setDetails(List<Object> details) { this.details = details; }
	public List getEntries() { return entries; }
	public void setEntries(List entries) { this.entries = entries; }
	public Long getFirstId() { return firstId; }
	public void setFirstId(Long firstId) { this.firstId = firstId; }
	public Object getGrade() { return grade; }
	public void setGrade(Object grade) { this.grade = grade; }
	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Long getItemId() { return itemId; }
	public void setItemId(Long itemId) { this.itemId = itemId; }
	public Object getLongExtra() { return longExtra; }
	public void setLongExtra(Object longExtra) { this.longExtra = longExtra; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getNumber() { return number; }
	public void setNumber(String number) { this.number = number; }
	public List<SelectableOption> getOptions() { return options; }
	public void setOptions(List<SelectableOption> options) { this.options = options; }
	public Long getParentId() { return parentId; }
	public void setParentId(Long parentId) { this.parentId = parentId; }
	public DistributionShiftData getPartner() { return partner; }
	public void setPartner(DistributionShiftData partner) { this.partner = partner; }
	public Object getPaymentAgreement() { return paymentAgreement; }
	public void setPaymentAgreement(Object paymentAgreement) { this.paymentAgreement = paymentAgreement; }
	public Object getPlace() { return place; }
	public void setPlace(Object place) { this.place = place; }
	public Object getPricing() { return pricing; }
	public void setPricing(Object pricing) { this.pricing = pricing; }
	public String getRemark() { return remark; }
	public void setRemark(String remark) { this.remark = remark; }
	public Object getSaleType() { return saleType; }
	public void setSaleType(Object saleType) { this.saleType = saleType; }
	public Object getSalesArea() { return salesArea; }
	public void setSalesArea(Object salesArea) { this.salesArea = salesArea; }
	public Long getSecondId() { return secondId; }
	public void setSecondId(Long secondId) { this.secondId = secondId; }
	/** The server key under its other name (the receive and the DAO set it as secondId). */
	public Long getSecondIdValue() { return secondId; }
	public void setSecondIdValue(Long secondIdValue) { this.secondId = secondIdValue; }
	public Long getSecondaryId() { return secondaryId; }
	public void setSecondaryId(Long secondaryId) { this.secondaryId = secondaryId; }
	public Integer getSequence() { return sequence; }
	public void setSequence(Integer sequence) { this.sequence = sequence; }
	public List getSubItems() { return subItems; }
	public void setSubItems(List subItems) { this.subItems = subItems; }
	public String getText() { return text; }
	public void setText(String text) { this.text = text; }
	public Object getUserCyvoTro() { return userCyvoTro; }
	public void setUserCyvoTro(Object userCyvoTro) { this.userCyvoTro = userCyvoTro; }
	public Document4 getWarehouse() { return warehouse; }
	public void setWarehouse(Document4 warehouse) { this.warehouse = warehouse; }
}
