package model;

import java.util.Date;

import app.model2.NamedEntry;
import app.model2.AbstractDocument;
import app.model2.AbstractRecord;
import app.model2.ContactLink;
import app.model2.DocumentRecord;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;
import app.model2.Offer;
import app.model2.OrderCondition;
import app.model2.OrderItem2;
import app.model2.OrderItemData;
import app.model2.PriceInfo;
import app.model2.ProductUnit;
import app.model2.ReturnInvoiceReplacedItemData;
import app.model2.ReturnItemData;
import app.model2.Resource2;
import java.util.ArrayList;
import java.util.List;

public abstract class SalesDocItem extends app.model2.AbstractRecord {

	protected SalesDocItem() {
	}

	protected SalesDocItem(Double rate, Long firstId, Integer quantity, String name) {
		super(rate, firstId, quantity, name);
	}

	private String additionAmount;
	private Object additionalInfo;
	private Object amount;
	private Object appliedDiscount;
	private Object appliedPrice;
	private List attachments;
	private Object batch;
	private Center center;
	private Long conditionRowId;
	private Object currencyValue;
	private Long customerId;
	private Boolean deleted;
	private Object delivery;
	private String description;
	private Object detail;
	private Object discountAmount;
	private Object discountItem;
	private SalesDocItem discountValue;
	private Object docHeader;
	private Object document;
	private Object drataNo;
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
	private Object group;
	private String guid;
	private Long invoiceItem;
	private List<Object> itemAttachments;
	private Long itemId;
	private Object itemInfo;
	private NamedEntry itemType;
	private Object limit;
	private Boolean locked;
	private String netAmount;
	private String netPrice;
	private Long offerExtraId;
	private Object offerRef;
	private List<AbstractDocument> orderLines;
	private String orderNumber;
	private Object orderedItem;
	private Object packItem;
	private Object packProduct;
	private Object packQuantity;
	private Object parentDocument;
	private Object parentItem;
	private Long payment;
	private List<AbstractDocument> policyResults;
	private Double priceBasedFee;
	private Long priceBasedUnitRef;
	private Object priceDetail;
	private Long priceListId;
	private Object priceResult;
	private Integer priority;
	private Object product;
	private Object productInfo;
	private Object productItem;
	private ContactLink promotion;
	private String reductionAmount;
	private Boolean restocked;
	private Resource2 returnReason;
	private Long routeId;
	private Integer rowNumber;
	private Long saleId;
	private ContactLink salesArea;
	private Resource2 schedule;
	private Object secondUnit;
	private String settlementPeriod;
	private Object signature;
	private Object sourceDocument;
	private Object sourceItem;
	private Object sourceLine;
	private Object status;
	private DocumentRecord stock;
	private DocumentRecord stockItem;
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
	private String wholeSaleQuantity;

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
	public Center getCenter() { return center; }
	public void setCenter(Center center) { this.center = center; }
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
	public SalesDocItem getDiscountValue() { return discountValue; }
	public void setDiscountValue(SalesDocItem discountValue) { this.discountValue = discountValue; }
	public Object getDocHeader() { return docHeader; }
	public void setDocHeader(Object docHeader) { this.docHeader = docHeader; }
	public Object getDocument() { return document; }
	public void setDocument(Object document) { this.document = document; }
	public Object getDrataNo() { return drataNo; }
	public void setDrataNo(Object drataNo) { this.drataNo = drataNo; }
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
	public void setFreePolicy(Long freePolicy) { this.freePolicy = freePolicy; }
	public Object getFreeProductPolicy() { return freeProductPolicy; }
	public void setFreeProductPolicy(Object freeProductPolicy) { this.freeProductPolicy = freeProductPolicy; }
	public Boolean getGift() { return gift; }
	public void setGift(Boolean gift) { this.gift = gift; }
	public Object getGoodsPack() { return goodsPack; }
	public void setGoodsPack(Object goodsPack) { this.goodsPack = goodsPack; }
	/** The unit the line is sold in (its product unit). */
	public abstract app.model2.ProductUnit getGoodsPacket();
	public Object getGroup() { return group; }
	public void setGroup(Object group) { this.group = group; }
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
	public Object getLimit() { return limit; }
	public void setLimit(Object limit) { this.limit = limit; }
	public Boolean getLocked() { return locked; }
	public void setLocked(Boolean locked) { this.locked = locked; }
	public String getNetAmount() { return netAmount; }
	public void setNetAmount(String netAmount) { this.netAmount = netAmount; }
	public String getNetPrice() { return netPrice; }
	public void setNetPrice(String netPrice) { this.netPrice = netPrice; }
	public Long getOfferExtraId() { return offerExtraId; }
	public void setOfferExtraId(Long offerExtraId) { this.offerExtraId = offerExtraId; }
	public Object getOfferRef() { return offerRef; }
	public void setOfferRef(Object offerRef) { this.offerRef = offerRef; }
	public List<AbstractDocument> getOrderLines() { return orderLines; }
	public void setOrderLines(List<AbstractDocument> orderLines) { this.orderLines = orderLines; }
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
	public Object getParentDocument() { return parentDocument; }
	public void setParentDocument(Object parentDocument) { this.parentDocument = parentDocument; }
	public Object getParentItem() { return parentItem; }
	public void setParentItem(Object parentItem) { this.parentItem = parentItem; }
	public Long getPayment() { return payment; }
	public void setPayment(Long payment) { this.payment = payment; }
	public List<AbstractDocument> getPolicyResults() { return policyResults; }
	public void setPolicyResults(List<AbstractDocument> policyResults) { this.policyResults = policyResults; }
	public void setPriceBasedFee(Double priceBasedFee) { this.priceBasedFee = priceBasedFee; }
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
	public Object getProductInfo() { return productInfo; }
	public void setProductInfo(Object productInfo) { this.productInfo = productInfo; }
	public Object getProductItem() { return productItem; }
	public void setProductItem(Object productItem) { this.productItem = productItem; }
	public ContactLink getPromotion() { return promotion; }
	public void setPromotion(ContactLink promotion) { this.promotion = promotion; }
	public String getReductionAmount() { return reductionAmount; }
	public void setReductionAmount(String reductionAmount) { this.reductionAmount = reductionAmount; }
	public Boolean getRestocked() { return restocked; }
	public void setRestocked(Boolean restocked) { this.restocked = restocked; }
	public Resource2 getReturnReason() { return returnReason; }
	public void setReturnReason(Resource2 returnReason) { this.returnReason = returnReason; }
	public Long getRouteId() { return routeId; }
	public void setRouteId(Long routeId) { this.routeId = routeId; }
	public Integer getRowNumber() { return rowNumber; }
	public void setRowNumber(Integer rowNumber) { this.rowNumber = rowNumber; }
	public Long getSaleId() { return saleId; }
	public void setSaleId(Long saleId) { this.saleId = saleId; }
	public ContactLink getSalesArea() { return salesArea; }
	public void setSalesArea(ContactLink salesArea) { this.salesArea = salesArea; }
	public Resource2 getSchedule() { return schedule; }
	public void setSchedule(Resource2 schedule) { this.schedule = schedule; }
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
	public DocumentRecord getStock() { return stock; }
	public void setStock(DocumentRecord stock) { this.stock = stock; }
	public DocumentRecord getStockItem() { return stockItem; }
	public void setStockItem(DocumentRecord stockItem) { this.stockItem = stockItem; }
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
	public String getWholeSaleQuantity() { return wholeSaleQuantity; }
	public void setWholeSaleQuantity(String wholeSaleQuantity) { this.wholeSaleQuantity = wholeSaleQuantity; }

	private Object autoCompleteItem;
	private List<AbstractDocument> discounts;
	private DocumentRecord forcedRecord;
	private Long freeProductConditionRowId;
	private Offer norriLia;
	private OrderItem2 norriLiaItem;
	private Double norriLiaQuantity;
	private SalesDocItem orderLine;
	private OrderItemData parentOrderItem;
	private Object priceCriteria;
	private Object productRef;
	private Object saleInfo;
	private Object salesLine;
	private Object source;
	private DocumentRecord summary;
	private Boolean autoGenerated;
	private DocumentRecord detailRecord;
	private DocumentRecord documentRecord;
	private String notice;
	private PriceInfo priceInfo;
	private DocumentRecord productDetail;
	private Boolean recommended;
	private String remarks;
	private Object key;
	private Object originalItemRef;
	private Object permitItem;
	private Object purchaseRef;
	private String quantityText;
	private DocumentRecord record;
	private List<ReturnInvoiceReplacedItemData> replacedItems;
	private NamedEntry stockType;
	private List<Object> subItems;
	private ProductUnit variant;
	private Double wasteSharePercentage;
	private Boolean newItem;
	private Boolean pending;
	private Boolean adjusted;
	private ContactLink area;
	private Long cartItemId;
	private List<AbstractDocument> childItems;
	private Date date;
	private Date expirationDate;
	private Boolean hasDiscount;
	private List<Object> linkedItems;
	private Integer position;
	private Date productionDate;
	private Object referenceCode;
	private Object referenceId;
	private OrderCondition freeProductCondition;
	private String inclusiveRelatedInitialQuantity;
	private String inclusiveRelatedInitialUnit;
	private Integer index;
	private Object origin;
	private Object originInfo;
	private String originalFreeProductId;
	private String productName;
	private SalesDocument sourceOrder;
	private DocumentRecord replacedItem;
	private String replacementText;
	private Object shipping;
	private Integer itemIndex;
	private Object lineInfo;
	private Integer sortOrder;
	private Boolean free;
	private Boolean adjustment;
	private Boolean freeProduct;
	private Boolean readOnly;
	private Boolean saved;
	private ProductUnit saleItem;
	private List<AbstractDocument> allotments;
	private Long serverId;
	private ReturnItemData parentReturnItem;
	private Object bundle;
	private Object counterKey;
	private Object counters;
	private Long lineId;
	private Object lineNumber;
	private Object link;
	private Object pack;
	private String productCode;
	private List<AbstractDocument> resultDocuments;
	private Object sellPrice;
	private String total;
	private Object totalPrice;
	private Object trackingInfo;
	private ProductUnit unitDetail;
	private Boolean duplicateAllowed;
	private Boolean external;
	private Boolean finalized;
	private Boolean freeItem;
	private Boolean gratis;
	private Boolean removed;
	private Boolean returnItem;
	private DrataNoItem parentDocItem;
	private Offer selection;

	public Object getAutoCompleteItem() { return autoCompleteItem; }
	public List<AbstractDocument> getDiscounts() { return discounts; }
	public void setDiscounts(List<AbstractDocument> discounts) { this.discounts = discounts; }
	public DocumentRecord getForcedRecord() { return forcedRecord; }
	public void setForcedRecord(DocumentRecord forcedRecord) { this.forcedRecord = forcedRecord; }
	public Long getFreeProductConditionRowId() { return freeProductConditionRowId; }
	public void setFreeProductConditionRowId(Long freeProductConditionRowId) { this.freeProductConditionRowId = freeProductConditionRowId; }
	public Offer getNorriLia() { return norriLia; }
	public void setNorriLia(Offer norriLia) { this.norriLia = norriLia; }
	public OrderItem2 getNorriLiaItem() { return norriLiaItem; }
	public void setNorriLiaItem(OrderItem2 norriLiaItem) { this.norriLiaItem = norriLiaItem; }
	public Double getNorriLiaQuantity() { return norriLiaQuantity; }
	public void setNorriLiaQuantity(Double norriLiaQuantity) { this.norriLiaQuantity = norriLiaQuantity; }
	public SalesDocItem getOrderLine() { return orderLine; }
	public OrderItemData getParentOrderItem() { return parentOrderItem; }
	public void setParentOrderItem(OrderItemData parentOrderItem) { this.parentOrderItem = parentOrderItem; }
	public Object getPriceCriteria() { return priceCriteria; }
	public Object getProductRef() { return productRef; }
	public Object getSaleInfo() { return saleInfo; }
	public Object getSalesLine() { return salesLine; }
	public Object getSource() { return source; }
	public DocumentRecord getSummary() { return summary; }
	public void setSummary(DocumentRecord summary) { this.summary = summary; }
	public boolean isAutoGenerated() { return Boolean.TRUE.equals(autoGenerated); }
	public DocumentRecord getDetailRecord() { return detailRecord; }
	public void setDetailRecord(DocumentRecord detailRecord) { this.detailRecord = detailRecord; }
	public DocumentRecord getDocumentRecord() { return documentRecord; }
	public void setDocumentRecord(DocumentRecord documentRecord) { this.documentRecord = documentRecord; }
	public void setNotice(String notice) { this.notice = notice; }
	public void setPriceInfo(PriceInfo priceInfo) { this.priceInfo = priceInfo; }
	public void setProductDetail(DocumentRecord productDetail) { this.productDetail = productDetail; }
	public void setRecommended(Boolean recommended) { this.recommended = recommended; }
	public void setRemarks(String remarks) { this.remarks = remarks; }
	public Object getKey() { return key; }
	public Object getOriginalItemRef() { return originalItemRef; }
	public void setOriginalItemRef(Object originalItemRef) { this.originalItemRef = originalItemRef; }
	public Object getPermitItem() { return permitItem; }
	public Object getPurchaseRef() { return purchaseRef; }
	public void setPurchaseRef(Object purchaseRef) { this.purchaseRef = purchaseRef; }
	public String getQuantityText() { return quantityText; }
	public void setQuantityText(String quantityText) { this.quantityText = quantityText; }
	public DocumentRecord getRecord() { return record; }
	public void setRecord(DocumentRecord record) { this.record = record; }
	public List<ReturnInvoiceReplacedItemData> getReplacedItems() { return replacedItems; }
	public void setReplacedItems(List<ReturnInvoiceReplacedItemData> replacedItems) { this.replacedItems = replacedItems; }
	public NamedEntry getStockType() { return stockType; }
	public void setStockType(NamedEntry stockType) { this.stockType = stockType; }
	public List<Object> getSubItems() { return subItems; }
	public void setSubItems(List<Object> subItems) { this.subItems = subItems; }
	public ProductUnit getVariant() { return variant; }
	public void setVariant(ProductUnit variant) { this.variant = variant; }
	public Double getWasteSharePercentage() { return wasteSharePercentage; }
	public void setWasteSharePercentage(Double wasteSharePercentage) { this.wasteSharePercentage = wasteSharePercentage; }
	public boolean isDeleted() { return Boolean.TRUE.equals(deleted); }
	public boolean isNew() { return Boolean.TRUE.equals(newItem); }
	public boolean isNewItem() { return Boolean.TRUE.equals(newItem); }
	public boolean isPending() { return Boolean.TRUE.equals(pending); }
	public void setAdjusted(Boolean adjusted) { this.adjusted = adjusted; }
	public ContactLink getArea() { return area; }
	public void setArea(ContactLink area) { this.area = area; }
	public void setCartItemId(Long cartItemId) { this.cartItemId = cartItemId; }
	public void setChildItems(List<AbstractDocument> childItems) { this.childItems = childItems; }
	public void setExpirationDate(Date expirationDate) { this.expirationDate = expirationDate; }
	public boolean hasDiscount() { return Boolean.TRUE.equals(hasDiscount); }
	public void setHasDiscount(Boolean hasDiscount) { this.hasDiscount = hasDiscount; }
	public void setLinkedItems(List<Object> linkedItems) { this.linkedItems = linkedItems; }
	public Integer getPosition() { return position; }
	public void setPosition(Integer position) { this.position = position; }
	public void setProductionDate(Date productionDate) { this.productionDate = productionDate; }
	public Object getReferenceCode() { return referenceCode; }
	public void setReferenceCode(Object referenceCode) { this.referenceCode = referenceCode; }
	public Object getReferenceId() { return referenceId; }
	public void setReferenceId(Object referenceId) { this.referenceId = referenceId; }
	public OrderCondition getFreeProductCondition() { return freeProductCondition; }
	public void setFreeProductCondition(OrderCondition freeProductCondition) { this.freeProductCondition = freeProductCondition; }
	public String getInclusiveRelatedInitialQuantity() { return inclusiveRelatedInitialQuantity; }
	public void setInclusiveRelatedInitialQuantity(String inclusiveRelatedInitialQuantity) { this.inclusiveRelatedInitialQuantity = inclusiveRelatedInitialQuantity; }
	public String getInclusiveRelatedInitialUnit() { return inclusiveRelatedInitialUnit; }
	public void setInclusiveRelatedInitialUnit(String inclusiveRelatedInitialUnit) { this.inclusiveRelatedInitialUnit = inclusiveRelatedInitialUnit; }
	public Integer getIndex() { return index; }
	public void setIndex(Integer index) { this.index = index; }
	public Object getOrigin() { return origin; }
	public Object getOriginInfo() { return originInfo; }
	public void setOriginInfo(Object originInfo) { this.originInfo = originInfo; }
	public String getOriginalFreeProductId() { return originalFreeProductId; }
	public void setOriginalFreeProductId(String originalFreeProductId) { this.originalFreeProductId = originalFreeProductId; }
	public String getProductName() { return productName; }
	public void setProductName(String productName) { this.productName = productName; }
	public SalesDocument getSourceOrder() { return sourceOrder; }
	public boolean isDiscountItem() { return Boolean.TRUE.equals(discountItem); }
	public boolean isGift() { return Boolean.TRUE.equals(gift); }
	public boolean isLocked() { return Boolean.TRUE.equals(locked); }
	public DocumentRecord getReplacedItem() { return replacedItem; }
	public void setReplacedItem(DocumentRecord replacedItem) { this.replacedItem = replacedItem; }
	public String getReplacementText() { return replacementText; }
	public void setReplacementText(String replacementText) { this.replacementText = replacementText; }
	public Object getShipping() { return shipping; }
	public void setShipping(Object shipping) { this.shipping = shipping; }
	public Integer getItemIndex() { return itemIndex; }
	public void setItemIndex(Integer itemIndex) { this.itemIndex = itemIndex; }
	public Object getLineInfo() { return lineInfo; }
	public Integer getSortOrder() { return sortOrder; }
	/** Places this line right after the given one: it takes the next sort order. */
	protected void moveAfterItem(SalesDocItem item) { sortOrder = item.getSortOrder() == null ? null : item.getSortOrder() + 1; }
	public boolean isFree() { return Boolean.TRUE.equals(free); }
	public boolean isAdjustment() { return Boolean.TRUE.equals(adjustment); }
	public boolean isFreeOfCharge() { return Boolean.TRUE.equals(freeOfCharge); }
	public boolean isFreeProduct() { return Boolean.TRUE.equals(freeProduct); }
	public boolean isReadOnly() { return Boolean.TRUE.equals(readOnly); }
	public boolean isSaved() { return Boolean.TRUE.equals(saved); }
	public void setSaleItem(ProductUnit saleItem) { this.saleItem = saleItem; }
	public List<AbstractDocument> getAllotments() { return allotments; }
	public void setAllotments(List<AbstractDocument> allotments) { this.allotments = allotments; }
	public Long getServerId() { return serverId; }
	public void setServerId(Long serverId) { this.serverId = serverId; }
	public void setParentReturnItem(ReturnItemData parentReturnItem) { this.parentReturnItem = parentReturnItem; }
	public Object getBundle() { return bundle; }
	public Object getCounterKey() { return counterKey; }
	public Object getCounters() { return counters; }
	/** The line's key among the document's lines (its row number), so an edited line is not its own duplicate. */
	public Object getIdentifier() { return getRowNumber(); }
	public Long getLineId() { return lineId; }
	public Object getLineNumber() { return lineNumber; }
	public Object getLink() { return link; }
	public Object getPack() { return pack; }
	/** The packaging the line is counted in (its product unit). */
	public abstract app.model2.ProductUnit getPackaging();
	public String getProductCode() { return productCode; }
	public List<AbstractDocument> getResultDocuments() { return resultDocuments; }
	public void setResultDocuments(List<AbstractDocument> resultDocuments) { this.resultDocuments = resultDocuments; }
	public Object getSellPrice() { return sellPrice; }
	public String getTotal() { return total; }
	private Boolean selected;
	public Boolean getSelected() { return selected; }
	public Object getTotalPrice() { return totalPrice; }
	public Object getTrackingInfo() { return trackingInfo; }
	public ProductUnit getUnitDetail() { return unitDetail; }
	public void setUnitDetail(ProductUnit unitDetail) { this.unitDetail = unitDetail; }
	public boolean isDuplicateAllowed() { return Boolean.TRUE.equals(duplicateAllowed); }
	public boolean isExternal() { return Boolean.TRUE.equals(external); }
	public boolean isFinalized() { return Boolean.TRUE.equals(finalized); }
	public boolean isFreeItem() { return Boolean.TRUE.equals(freeItem); }
	public boolean isGratis() { return Boolean.TRUE.equals(gratis); }
	public boolean isRemoved() { return Boolean.TRUE.equals(removed); }
	public boolean isReturnItem() { return Boolean.TRUE.equals(returnItem); }
	public void setParentDocItem(DrataNoItem parentDocItem) { this.parentDocItem = parentDocItem; }
	public void setSelection(Offer selection) { this.selection = selection; }
	public Date getDate() { return date; }
	public void setDate(Date date) { this.date = date; }

	// Kept by the line class (DrataNoItem) itself.
	public abstract String getComment();
	public abstract void setComment(String comment);
	public abstract Long getGroupId();
	public abstract void setGroupId(Long groupId);
	public abstract String getLabel();
	public abstract void setLabel(String label);
	public abstract String getNote();
	public abstract void setNote(String note);
	public abstract Offer getOffer();
	public abstract void setOffer(Offer offer);
	public abstract OrderItem2 getOrderItem();
	public abstract void setOrderItem(OrderItem2 orderItem);
	public abstract DrataNoItem getParent();
	public abstract void setParent(DrataNoItem parent);
	public abstract String getPrice();
	public abstract void setPrice(String price);
	public abstract Long getProductId();
	public abstract ProductUnit getProductUnit();
	public abstract void setProductUnit(ProductUnit productUnit);
}
