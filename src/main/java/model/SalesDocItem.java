package model;

import app.model2.NamedEntry;
import java.util.List;

public abstract class SalesDocItem extends app.model2.AbstractRecord {
	private String additionAmount;
	private Object additionalInfo;
	private Object amount;
	private Object appliedDiscount;
	private Object appliedPrice;
	private List attachments;
	private Object batch;
	private Object center;
	private String comment;
	private Long conditionRowId;
	private Object currencyValue;
	private Long customerId;
	private Boolean deleted;
	private Object delivery;
	private String description;
	private Object detail;
	private Object discountAmount;
	private Object discountItem;
	private Object discountValue;
	private Object docHeader;
	private Object document;
	private Object drataNo;
	private Boolean enabled;
	private Boolean expanded;
	private Object extraInfo;
	private String fee;
	private Object firstUnit;
	private Long freeConditionRowId;
	private Boolean freeOfCharge;
	private Long freePolicy;
	private Object freeProductPolicy;
	private Boolean gift;
	private Object goodsPack;
	private Object goodsPacket;
	private Object group;
	private Long groupId;
	private String guid;
	private Long invoiceItem;
	private List<Object> itemAttachments;
	private Long itemId;
	private Object itemInfo;
	private NamedEntry itemType;
	private Object label;
	private Object limit;
	private Boolean locked;
	private Object netAmount;
	private String netPrice;
	private String note;
	private Object offer;
	private Long offerExtraId;
	private Object offerRef;
	private Object orderItem;
	private List orderLines;
	private String orderNumber;
	private Object orderedItem;
	private Object packItem;
	private Object packProduct;
	private Object packQuantity;
	private SalesDocItem parent;
	private Object parentDocument;
	private Object parentItem;
	private Long payment;
	private List policyResults;
	private String price;
	private Double priceBasedFee;
	private Long priceBasedUnitRef;
	private Object priceDetail;
	private Long priceListId;
	private Object priceResult;
	private Integer priority;
	private Object product;
	private Long productId;
	private Object productInfo;
	private Object productItem;
	private Object productUnit;
	private Object promotion;
	private String reductionAmount;
	private Boolean restocked;
	private Long returnReason;
	private Long routeId;
	private Integer rowNumber;
	private Long saleId;
	private Long salesArea;
	private Object schedule;
	private Object secondUnit;
	private String settlementPeriod;
	private Object signature;
	private Object sourceDocument;
	private Object sourceItem;
	private Object sourceLine;
	private Object status;
	private Object stock;
	private Object stockItem;
	private Long store;
	private Object thirdUnit;
	private Object totalAmount;
	private Object trackingCollection;
	private Object trackingFactor;
	private NamedEntry type;
	private Object unit;
	private Object unitPrice;
	private Long updateTime;
	private Object version;
	private Object wholeSaleQuantity;

	public String getAdditionAmount() { return additionAmount; }
	public void setAdditionAmount(String additionAmount) { this.additionAmount = additionAmount; }
	public Object getAdditionalInfo() { return additionalInfo; }
	public void setAdditionalInfo(Object additionalInfo) { this.additionalInfo = additionalInfo; }
	public Object getAmount() { return amount; }
	public void setAmount(Object amount) { this.amount = amount; }
	public Object getAppliedDiscount() { return appliedDiscount; }
	public void setAppliedDiscount(Object appliedDiscount) { this.appliedDiscount = appliedDiscount; }
	public Object getAppliedPrice() { return appliedPrice; }
	public void setAppliedPrice(Object appliedPrice) { this.appliedPrice = appliedPrice; }
	public List getAttachments() { return attachments; }
	public void setAttachments(List attachments) { this.attachments = attachments; }
	public Object getBatch() { return batch; }
	public void setBatch(Object batch) { this.batch = batch; }
	public Object getCenter() { return center; }
	public void setCenter(Object center) { this.center = center; }
	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }
	public Long getConditionRowId() { return conditionRowId; }
	public void setConditionRowId(Long conditionRowId) { this.conditionRowId = conditionRowId; }
	public Object getCurrencyValue() { return currencyValue; }
	public void setCurrencyValue(Object currencyValue) { this.currencyValue = currencyValue; }
	public Long getCustomerId() { return customerId; }
	public void setCustomerId(Long customerId) { this.customerId = customerId; }
	public Boolean getDeleted() { return deleted; }
	public void setDeleted(Boolean deleted) { this.deleted = deleted; }
	public Object getDelivery() { return delivery; }
	public void setDelivery(Object delivery) { this.delivery = delivery; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public Object getDetail() { return detail; }
	public void setDetail(Object detail) { this.detail = detail; }
	public Object getDiscountAmount() { return discountAmount; }
	public void setDiscountAmount(Object discountAmount) { this.discountAmount = discountAmount; }
	public Object getDiscountItem() { return discountItem; }
	public void setDiscountItem(Object discountItem) { this.discountItem = discountItem; }
	public Object getDiscountValue() { return discountValue; }
	public void setDiscountValue(Object discountValue) { this.discountValue = discountValue; }
	public Object getDocHeader() { return docHeader; }
	public void setDocHeader(Object docHeader) { this.docHeader = docHeader; }
	public Object getDocument() { return document; }
	public void setDocument(Object document) { this.document = document; }
	public Object getDrataNo() { return drataNo; }
	public void setDrataNo(Object drataNo) { this.drataNo = drataNo; }
	public Boolean getEnabled() { return enabled; }
	public void setEnabled(Boolean enabled) { this.enabled = enabled; }
	public Boolean getExpanded() { return expanded; }
	public void setExpanded(Boolean expanded) { this.expanded = expanded; }
	public Object getExtraInfo() { return extraInfo; }
	public void setExtraInfo(Object extraInfo) { this.extraInfo = extraInfo; }
	public String getFee() { return fee; }
	public void setFee(String fee) { this.fee = fee; }
	public Object getFirstUnit() { return firstUnit; }
	public void setFirstUnit(Object firstUnit) { this.firstUnit = firstUnit; }
	public Long getFreeConditionRowId() { return freeConditionRowId; }
	public void setFreeConditionRowId(Long freeConditionRowId) { this.freeConditionRowId = freeConditionRowId; }
	public Boolean getFreeOfCharge() { return freeOfCharge; }
	public void setFreeOfCharge(Boolean freeOfCharge) { this.freeOfCharge = freeOfCharge; }
	public Long getFreePolicy() { return freePolicy; }
	public void setFreePolicy(Long freePolicy) { this.freePolicy = freePolicy; }
	public Object getFreeProductPolicy() { return freeProductPolicy; }
	public void setFreeProductPolicy(Object freeProductPolicy) { this.freeProductPolicy = freeProductPolicy; }
	public Boolean getGift() { return gift; }
	public void setGift(Boolean gift) { this.gift = gift; }
	public Object getGoodsPack() { return goodsPack; }
	public void setGoodsPack(Object goodsPack) { this.goodsPack = goodsPack; }
	public Object getGoodsPacket() { return goodsPacket; }
	public void setGoodsPacket(Object goodsPacket) { this.goodsPacket = goodsPacket; }
	public Object getGroup() { return group; }
	public void setGroup(Object group) { this.group = group; }
	public Long getGroupId() { return groupId; }
	public void setGroupId(Long groupId) { this.groupId = groupId; }
	public String getGuid() { return guid; }
	public void setGuid(String guid) { this.guid = guid; }
	public void setId(Long id) { setFirstId(id); }
	public Long getInvoiceItem() { return invoiceItem; }
	public void setInvoiceItem(Long invoiceItem) { this.invoiceItem = invoiceItem; }
	public List<Object> getItemAttachments() { return itemAttachments; }
	public void setItemAttachments(List<Object> itemAttachments) { this.itemAttachments = itemAttachments; }
	public Long getItemId() { return itemId; }
	public void setItemId(Long itemId) { this.itemId = itemId; }
	public Object getItemInfo() { return itemInfo; }
	public void setItemInfo(Object itemInfo) { this.itemInfo = itemInfo; }
	public NamedEntry getItemType() { return itemType; }
	public void setItemType(NamedEntry itemType) { this.itemType = itemType; }
	public Object getLabel() { return label; }
	public void setLabel(Object label) { this.label = label; }
	public Object getLimit() { return limit; }
	public void setLimit(Object limit) { this.limit = limit; }
	public Boolean getLocked() { return locked; }
	public void setLocked(Boolean locked) { this.locked = locked; }
	public Object getNetAmount() { return netAmount; }
	public void setNetAmount(Object netAmount) { this.netAmount = netAmount; }
	public String getNetPrice() { return netPrice; }
	public void setNetPrice(String netPrice) { this.netPrice = netPrice; }
	public String getNote() { return note; }
	public void setNote(String note) { this.note = note; }
	public Object getOffer() { return offer; }
	public void setOffer(Object offer) { this.offer = offer; }
	public Long getOfferExtraId() { return offerExtraId; }
	public void setOfferExtraId(Long offerExtraId) { this.offerExtraId = offerExtraId; }
	public Object getOfferRef() { return offerRef; }
	public void setOfferRef(Object offerRef) { this.offerRef = offerRef; }
	public Object getOrderItem() { return orderItem; }
	public void setOrderItem(Object orderItem) { this.orderItem = orderItem; }
	public List getOrderLines() { return orderLines; }
	public void setOrderLines(List orderLines) { this.orderLines = orderLines; }
	public String getOrderNumber() { return orderNumber; }
	public void setOrderNumber(String orderNumber) { this.orderNumber = orderNumber; }
	public Object getOrderedItem() { return orderedItem; }
	public void setOrderedItem(Object orderedItem) { this.orderedItem = orderedItem; }
	public Object getPackItem() { return packItem; }
	public void setPackItem(Object packItem) { this.packItem = packItem; }
	public Object getPackProduct() { return packProduct; }
	public void setPackProduct(Object packProduct) { this.packProduct = packProduct; }
	public Object getPackQuantity() { return packQuantity; }
	public void setPackQuantity(Object packQuantity) { this.packQuantity = packQuantity; }
	public SalesDocItem getParent() { return parent; }
	public void setParent(SalesDocItem parent) { this.parent = parent; }
	public Object getParentDocument() { return parentDocument; }
	public void setParentDocument(Object parentDocument) { this.parentDocument = parentDocument; }
	public Object getParentItem() { return parentItem; }
	public void setParentItem(Object parentItem) { this.parentItem = parentItem; }
	public Long getPayment() { return payment; }
	public void setPayment(Long payment) { this.payment = payment; }
	public List getPolicyResults() { return policyResults; }
	public void setPolicyResults(List policyResults) { this.policyResults = policyResults; }
	public String getPrice() { return price; }
	public void setPrice(String price) { this.price = price; }
	public Double getPriceBasedFee() { return priceBasedFee; }
	public void setPriceBasedFee(Double priceBasedFee) { this.priceBasedFee = priceBasedFee; }
	public Long getPriceBasedUnitRef() { return priceBasedUnitRef; }
	public void setPriceBasedUnitRef(Long priceBasedUnitRef) { this.priceBasedUnitRef = priceBasedUnitRef; }
	public Object getPriceDetail() { return priceDetail; }
	public void setPriceDetail(Object priceDetail) { this.priceDetail = priceDetail; }
	public Long getPriceListId() { return priceListId; }
	public void setPriceListId(Long priceListId) { this.priceListId = priceListId; }
	public Object getPriceResult() { return priceResult; }
	public void setPriceResult(Object priceResult) { this.priceResult = priceResult; }
	public Integer getPriority() { return priority; }
	public void setPriority(Integer priority) { this.priority = priority; }
	public Object getProduct() { return product; }
	public void setProduct(Object product) { this.product = product; }
	public Long getProductId() { return productId; }
	public void setProductId(Long productId) { this.productId = productId; }
	public Object getProductInfo() { return productInfo; }
	public void setProductInfo(Object productInfo) { this.productInfo = productInfo; }
	public Object getProductItem() { return productItem; }
	public void setProductItem(Object productItem) { this.productItem = productItem; }
	public Object getProductUnit() { return productUnit; }
	public void setProductUnit(Object productUnit) { this.productUnit = productUnit; }
	public Object getPromotion() { return promotion; }
	public void setPromotion(Object promotion) { this.promotion = promotion; }
	public String getReductionAmount() { return reductionAmount; }
	public void setReductionAmount(String reductionAmount) { this.reductionAmount = reductionAmount; }
	public Boolean getRestocked() { return restocked; }
	public void setRestocked(Boolean restocked) { this.restocked = restocked; }
	public Long getReturnReason() { return returnReason; }
	public void setReturnReason(Long returnReason) { this.returnReason = returnReason; }
	public Long getRouteId() { return routeId; }
	public void setRouteId(Long routeId) { this.routeId = routeId; }
	public Integer getRowNumber() { return rowNumber; }
	public void setRowNumber(Integer rowNumber) { this.rowNumber = rowNumber; }
	public Long getSaleId() { return saleId; }
	public void setSaleId(Long saleId) { this.saleId = saleId; }
	public Long getSalesArea() { return salesArea; }
	public void setSalesArea(Long salesArea) { this.salesArea = salesArea; }
	public Object getSchedule() { return schedule; }
	public void setSchedule(Object schedule) { this.schedule = schedule; }
	public Object getSecondUnit() { return secondUnit; }
	public void setSecondUnit(Object secondUnit) { this.secondUnit = secondUnit; }
	public String getSettlementPeriod() { return settlementPeriod; }
	public void setSettlementPeriod(String settlementPeriod) { this.settlementPeriod = settlementPeriod; }
	public Object getSignature() { return signature; }
	public void setSignature(Object signature) { this.signature = signature; }
	public Object getSourceDocument() { return sourceDocument; }
	public void setSourceDocument(Object sourceDocument) { this.sourceDocument = sourceDocument; }
	public Object getSourceItem() { return sourceItem; }
	public void setSourceItem(Object sourceItem) { this.sourceItem = sourceItem; }
	public Object getSourceLine() { return sourceLine; }
	public void setSourceLine(Object sourceLine) { this.sourceLine = sourceLine; }
	public Object getStatus() { return status; }
	public void setStatus(Object status) { this.status = status; }
	public Object getStock() { return stock; }
	public void setStock(Object stock) { this.stock = stock; }
	public Object getStockItem() { return stockItem; }
	public void setStockItem(Object stockItem) { this.stockItem = stockItem; }
	public Long getStore() { return store; }
	public void setStore(Long store) { this.store = store; }
	public Object getThirdUnit() { return thirdUnit; }
	public void setThirdUnit(Object thirdUnit) { this.thirdUnit = thirdUnit; }
	public Object getTotalAmount() { return totalAmount; }
	public void setTotalAmount(Object totalAmount) { this.totalAmount = totalAmount; }
	public Object getTrackingCollection() { return trackingCollection; }
	public void setTrackingCollection(Object trackingCollection) { this.trackingCollection = trackingCollection; }
	public Object getTrackingFactor() { return trackingFactor; }
	public void setTrackingFactor(Object trackingFactor) { this.trackingFactor = trackingFactor; }
	public NamedEntry getType() { return type; }
	public void setType(NamedEntry type) { this.type = type; }
	public Object getUnit() { return unit; }
	public void setUnit(Object unit) { this.unit = unit; }
	public Object getUnitPrice() { return unitPrice; }
	public void setUnitPrice(Object unitPrice) { this.unitPrice = unitPrice; }
	public Long getUpdateTime() { return updateTime; }
	public void setUpdateTime(Long updateTime) { this.updateTime = updateTime; }
	public Object getVersion() { return version; }
	public void setVersion(Object version) { this.version = version; }
	public Object getWholeSaleQuantity() { return wholeSaleQuantity; }
	public void setWholeSaleQuantity(Object wholeSaleQuantity) { this.wholeSaleQuantity = wholeSaleQuantity; }
}
