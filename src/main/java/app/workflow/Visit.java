package app.workflow;

import app.model2.Customer2;
import app.model2.DocumentRecord;
import app.model2.NamedEntry;
import app.model2.OrderCondition;
import java.util.List;

public class Visit implements app.model2.Identifiable, Cloneable {
	private String additionAmount;
	private List<Object> attachments;
	private String comment;
	private Object customer;
	private Long customerId;
	private Boolean deleted;
	private OrderCondition delivery;
	private String description;
	private Boolean expanded;
	private String fee;
	private Boolean free;
	private Long freeConditionRowId;
	private Long freePolicy;
	private Long freeProductConditionRowId;
	private Object freeProductPolicy;
	private Object group;
	private Long id;
	private Long itemId;
	private NamedEntry itemType;
	private String netPrice;
	private String netPriceSum;
	private String note;
	private Integer orderNumber;
	private Object packItem;
	private Object packProduct;
	private Object packQuantity;
	private Long parent;
	private Long parentId;
	private Object parentItem;
	private app.model2.ProductUnit payment;
	private String price;
	private Double priceBasedFee;
	private Long priceBasedUnitRef;
	private Integer priority;
	private Object productUnit;
	private Double quantity;
	private String quantitySum;
	private String reductionAmount;
	private Long routeId;
	private Long salesArea;
	private String settlementPeriod;
	private DocumentRecord signature;
	private Integer sourceType;
	private NamedEntry status;
	private Customer2 store;
	private Object trackingCollection;
	private Object trackingFactor;
	private Object trackingFactorCollection;
	private NamedEntry type;
	private Long updateTime;

	public String getAdditionAmount() { return additionAmount; }
	public void setAdditionAmount(String additionAmount) { this.additionAmount = additionAmount; }
	public List<Object> getAttachments() { return attachments; }
	public void setAttachments(List<Object> attachments) { this.attachments = attachments; }
	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }
	public Object getCustomer() { return customer; }
	public void setCustomer(Object customer) { this.customer = customer; }
	public Long getCustomerId() { return customerId; }
	public void setCustomerId(Long customerId) { this.customerId = customerId; }
	public Boolean getDeleted() { return deleted; }
	public void setDeleted(Boolean deleted) { this.deleted = deleted; }
	public OrderCondition getDelivery() { return delivery; }
	public void setDelivery(OrderCondition delivery) { this.delivery = delivery; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public Boolean getExpanded() { return expanded; }
	public void setExpanded(Boolean expanded) { this.expanded = expanded; }
	public String getFee() { return fee; }
	public void setFee(String fee) { this.fee = fee; }
	public Boolean getFree() { return free; }
	public void setFree(Boolean free) { this.free = free; }
	public Long getFreeConditionRowId() { return freeConditionRowId; }
	public void setFreeConditionRowId(Long freeConditionRowId) { this.freeConditionRowId = freeConditionRowId; }
	public Long getFreePolicy() { return freePolicy; }
	public void setFreePolicy(Long freePolicy) { this.freePolicy = freePolicy; }
	public Long getFreeProductConditionRowId() { return freeProductConditionRowId; }
	public void setFreeProductConditionRowId(Long freeProductConditionRowId) { this.freeProductConditionRowId = freeProductConditionRowId; }
	public Object getFreeProductPolicy() { return freeProductPolicy; }
	public void setFreeProductPolicy(Object freeProductPolicy) { this.freeProductPolicy = freeProductPolicy; }
	public Object getGroup() { return group; }
	public void setGroup(Object group) { this.group = group; }
	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Long getItemId() { return itemId; }
	public void setItemId(Long itemId) { this.itemId = itemId; }
	public NamedEntry getItemType() { return itemType; }
	public void setItemType(NamedEntry itemType) { this.itemType = itemType; }
	public String getNetPrice() { return netPrice; }
	public void setNetPrice(String netPrice) { this.netPrice = netPrice; }
	public String getNetPriceSum() { return netPriceSum; }
	public void setNetPriceSum(String netPriceSum) { this.netPriceSum = netPriceSum; }
	public String getNote() { return note; }
	public void setNote(String note) { this.note = note; }
	public Integer getOrderNumber() { return orderNumber; }
	public void setOrderNumber(Integer orderNumber) { this.orderNumber = orderNumber; }
	public Object getPackItem() { return packItem; }
	public void setPackItem(Object packItem) { this.packItem = packItem; }
	public Object getPackProduct() { return packProduct; }
	public void setPackProduct(Object packProduct) { this.packProduct = packProduct; }
	public Object getPackQuantity() { return packQuantity; }
	public void setPackQuantity(Object packQuantity) { this.packQuantity = packQuantity; }
	public Long getParent() { return parent; }
	public void setParent(Long parent) { this.parent = parent; }
	public Long getParentId() { return parentId; }
	public void setParentId(Long parentId) { this.parentId = parentId; }
	public Object getParentItem() { return parentItem; }
	public void setParentItem(Object parentItem) { this.parentItem = parentItem; }
	public app.model2.ProductUnit getPayment() { return payment; }
	public void setPayment(app.model2.ProductUnit payment) { this.payment = payment; }
	public String getPrice() { return price; }
	public void setPrice(String price) { this.price = price; }
	public Double getPriceBasedFee() { return priceBasedFee; }
	public void setPriceBasedFee(Double priceBasedFee) { this.priceBasedFee = priceBasedFee; }
	public Long getPriceBasedUnitRef() { return priceBasedUnitRef; }
	public void setPriceBasedUnitRef(Long priceBasedUnitRef) { this.priceBasedUnitRef = priceBasedUnitRef; }
	public Integer getPriority() { return priority; }
	public void setPriority(Integer priority) { this.priority = priority; }
	public Object getProductUnit() { return productUnit; }
	public void setProductUnit(Object productUnit) { this.productUnit = productUnit; }
	public Double getQuantity() { return quantity; }
	public void setQuantity(Double quantity) { this.quantity = quantity; }
	public String getQuantitySum() { return quantitySum; }
	public void setQuantitySum(String quantitySum) { this.quantitySum = quantitySum; }
	public String getReductionAmount() { return reductionAmount; }
	public void setReductionAmount(String reductionAmount) { this.reductionAmount = reductionAmount; }
	public Long getRouteId() { return routeId; }
	public void setRouteId(Long routeId) { this.routeId = routeId; }
	public Long getSalesArea() { return salesArea; }
	public void setSalesArea(Long salesArea) { this.salesArea = salesArea; }
	public String getSettlementPeriod() { return settlementPeriod; }
	public void setSettlementPeriod(String settlementPeriod) { this.settlementPeriod = settlementPeriod; }
	public DocumentRecord getSignature() { return signature; }
	public void setSignature(DocumentRecord signature) { this.signature = signature; }
	public Integer getSourceType() { return sourceType; }
	public void setSourceType(Integer sourceType) { this.sourceType = sourceType; }
	public NamedEntry getStatus() { return status; }
	public void setStatus(NamedEntry status) { this.status = status; }
	public Customer2 getStore() { return store; }
	public void setStore(Customer2 store) { this.store = store; }
	public Object getTrackingCollection() { return trackingCollection; }
	public void setTrackingCollection(Object trackingCollection) { this.trackingCollection = trackingCollection; }
	public Object getTrackingFactor() { return trackingFactor; }
	public void setTrackingFactor(Object trackingFactor) { this.trackingFactor = trackingFactor; }
	public Object getTrackingFactorCollection() { return trackingFactorCollection; }
	public void setTrackingFactorCollection(Object trackingFactorCollection) { this.trackingFactorCollection = trackingFactorCollection; }
	public NamedEntry getType() { return type; }
	public void setType(NamedEntry type) { this.type = type; }
	public Long getUpdateTime() { return updateTime; }
	public void setUpdateTime(Long updateTime) { this.updateTime = updateTime; }

	/** The line's local id. */
	public Long getFirstId() { return itemId; }
	/** The local id of the line's document. */
	public Long getSecondId() { return parentId; }

	/** A copy of this row (fields shared), so merging other rows into it leaves this one as it was. */
	public Visit copy() {
		try {
			return (Visit) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
