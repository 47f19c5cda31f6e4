package app.model2;

import app.util.AppUtils;
import app.util.DateTimeUtils;
import com.sg.norsalor.data.MainBrokerData;
import java.util.Date;
import java.util.List;

/** A sales document (DrataNo, invoice, return) with its header, lookups and lines, as the DAOs and services carry it. */
public abstract class SalesDocument extends BaseEntity<DrataNoItem> implements Identifiable {
	private Suggestion account;
	private String additionAmount;
	private Object additionalData;
	private Settings2 address;
	private Object agent;
	private Object amountValue;
	private Boolean applyAdjustmentCalculation;
	private Boolean approved;
	private Assignment2 assignment;
	private List<SortableDocument> assignmentList;
	private List<AbstractDocument> attachments;
	private Object balanceValue;
	private OrderDocument billing;
	private MainBrokerData broker;
	private Boolean calculated;
	private Date changeDate;
	private String clientId;
	private Boolean closed;
	private String code;
	private String comment;
	private Boolean completed;
	private Object condition;
	private Object contact;
	private Customer2 contactInfo;
	private Object contract;
	private Long count;
	private Order2 currency;
	private Object currencyInfo;
	private Object currentSalesOffice;
	private Settings2 customerAddress;
	private Customer2 customerData;
	private Long customerId;
	private Customer2 customerRecord;
	private Object customerRef;
	private Long cyvoTro;
	private Date date;
	private Object delivery;
	private String description;
	private List details;
	private NamedEntry deviceMobileDataState;
	private NamedEntry deviceState;
	private Object document;
	private Long documentId;
	private List<Object> documentItems;
	private Object documentSalesArea;
	private NamedEntry documentType;
	private String drataNoStatus;
	private Boolean enabled;
	private Date endDate;
	private Object finished;
	private Object grandTotal;
	private String guid;
	private Object header;
	private Double itemQuantity;
	private Double itemVolume;
	private Double itemWeight;
	private Long itemsCount;
	private Double itemsQuantity;
	private Double itemsVolume;
	private Double itemsWeight;
	private Object label;
	private Date lastModifiedDate;
	private List<AbstractDocument> lines;
	private LocationRecord location;
	private MainBrokerData mainBroker;
	private Object meta;
	private NamedEntry mobileDataState;
	private String netPrice;
	private String netValue;
	private Object office;
	/** The time of the operation: when the document is made, as BaseEntity's createDate (the editors store it, the sends carry it). */
	private Date operationDate = new Date(DateTimeUtils.getCurrentTimeMillis());
	private Long orderId;
	private String orderNumber;
	private Object originalDocument;
	private Object owner;
	private Object paid;
	private NamedEntry payer;
	private NamedEntry payerType;
	private Object payment;
	private Profile paymentAgreement;
	private List payments;
	private Object period;
	private Object place;
	private Document4 plant;
	private Object policy;
	private Boolean printed;
	private List products;
	private Integer quantity;
	private Object reason;
	private String reductionAmount;
	private Object region;
	private Date registerDate;
	private UserLocationPeriod registrant;
	private Boolean released;
	private Settings2 route;
	private Long routeId;
	private SalesArea2 saleType;
	private ContactLink salesArea;
	private NamedEntry salesOffice;
	private Object salesOfficeInfo;
	private SalesArea2 salesType;
	private Object secondContact;
	private Long secondaryId;
	private Long sellerId;
	private NamedEntry sendingType;
	private Object sent;
	private Integer sequence;
	private Object sequenceValue;
	/** The server's error message for the document (TBL_DM_ERROR_MESSAGE). */
	private Customer3 serviceError;
	private String settlementPeriod;
	/** Distribution shift and date, and the visitor customer (orders and order assignments). */
	private DistributionShiftData distributionShift;
	private Date distributionDate;
	private Long visitorCustomerId;
	private Integer settlementPeriodStatus;
	private Boolean shared;
	private Object shipment;
	private String sign;
	private Object signature;
	private Long sourceId;
	private Customer3 srvError;
	private Long srvPk;
	private NamedEntry state;
	private Settings2 stateLookup;
	private String statusCode;
	private NamedEntry statusEntry;
	private NamedEntry statusLookup;
	private Object store;
	private Suggestion suggestion;
	private Object supplier;
	private Object totalValue;
	private Object tour;
	private Object tourActivity;
	private Long tourId;
	private Object tourInfo;
	private Assignment2 tourItemActivity;
	private Object tourVisit;
	private List<Object> trackingFactors;
	private NamedEntry type;
	private Object uniqueKey;
	private Long updateTime;
	private Object user;
	private SalesArea2 userCyvoTro;
	private UserLocationPeriod userLocationPeriod;
	private Object userSalesOffice;
	private Object valueString;
	private Object version;
	private Object visitor;
	private Object warehouse;

	public Suggestion getAccount() { return account; }
	public void setAccount(Suggestion account) { this.account = account; }
	public String getAdditionAmount() { return additionAmount; }
	public void setAdditionAmount(String additionAmount) { this.additionAmount = additionAmount; }
	public Object getAdditionalData() { return additionalData; }
	public void setAdditionalData(Object additionalData) { this.additionalData = additionalData; }
	public Settings2 getAddress() { return address; }
	public void setAddress(Settings2 address) { this.address = address; }
	public Object getAgent() { return agent; }
	public void setAgent(Object agent) { this.agent = agent; }
	public Object getAmountValue() { return amountValue; }
	public void setAmountValue(Object amountValue) { this.amountValue = amountValue; }
	public Boolean getApplyAdjustmentCalculation() { return applyAdjustmentCalculation; }
	public void setApplyAdjustmentCalculation(Boolean applyAdjustmentCalculation) { this.applyAdjustmentCalculation = applyAdjustmentCalculation; }
	public Boolean getApproved() { return approved; }
	public void setApproved(Boolean approved) { this.approved = approved; }
	public Assignment2 getAssignment() { return assignment; }
	public void setAssignment(Assignment2 assignment) { this.assignment = assignment; }
	public List<SortableDocument> getAssignmentList() { return assignmentList; }
	public void setAssignmentList(List<SortableDocument> assignmentList) { this.assignmentList = assignmentList; }
	public List<AbstractDocument> getAttachments() { return attachments; }
	public void setAttachments(List<? extends AbstractDocument> attachments) { this.attachments = attachments == null ? null : new java.util.ArrayList<>(attachments); }
	public Object getBalanceValue() { return balanceValue; }
	public void setBalanceValue(Object balanceValue) { this.balanceValue = balanceValue; }
	public OrderDocument getBilling() { return billing; }
	public void setBilling(OrderDocument billing) { this.billing = billing; }
	public MainBrokerData getBroker() { return broker; }
	public void setBroker(MainBrokerData broker) { this.broker = broker; }
	public Boolean getCalculated() { return calculated; }
	public void setCalculated(Boolean calculated) { this.calculated = calculated; }
	public Date getChangeDate() { return changeDate; }
	public void setChangeDate(Date changeDate) { this.changeDate = changeDate; }
	/** The document's client key as the server knows it: its GUID (one value). */
	public String getClientId() { return guid; }
	public void setClientId(String clientId) { this.guid = clientId; }
	public Boolean getClosed() { return closed; }
	public void setClosed(Boolean closed) { this.closed = closed; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }
	public Boolean getCompleted() { return completed; }
	public void setCompleted(Boolean completed) { this.completed = completed; }
	public Object getCondition() { return condition; }
	public void setCondition(Object condition) { this.condition = condition; }
	public Object getContact() { return contact; }
	public void setContact(Object contact) { this.contact = contact; }
	public Customer2 getContactInfo() { return contactInfo; }
	public void setContactInfo(Customer2 contactInfo) { this.contactInfo = contactInfo; }
	public Object getContract() { return contract; }
	public void setContract(Object contract) { this.contract = contract; }
	public Long getCount() { return count; }
	public void setCount(Long count) { this.count = count; }
	public Order2 getCurrency() { return currency; }
	public void setCurrency(Order2 currency) { this.currency = currency; }
	public Object getCurrencyInfo() { return currencyInfo; }
	public void setCurrencyInfo(Object currencyInfo) { this.currencyInfo = currencyInfo; }
	public Object getCurrentSalesOffice() { return currentSalesOffice; }
	public void setCurrentSalesOffice(Object currentSalesOffice) { this.currentSalesOffice = currentSalesOffice; }
	public Settings2 getCustomerAddress() { return customerAddress; }
	public void setCustomerAddress(Settings2 customerAddress) { this.customerAddress = customerAddress; }
	/** The document's customer (FK_CSMR), as the server models name it. */
	public Customer2 getCustomerData() { return getCustomer(); }
	public void setCustomerData(Customer2 customerData) { setCustomer(customerData); }
	/** The document's customer (the cold invoice DAO reads it under this name). */
	public Object getCustomerEntity() { return getCustomer(); }
	public void setCustomerEntity(Object customerEntity) { setCustomer((Customer2) customerEntity); }
	public Long getCustomerId() { return customerId; }
	public void setCustomerId(Long customerId) { this.customerId = customerId; }
	public Customer2 getCustomerRecord() { return customerRecord != null ? customerRecord : getCustomer(); }
	public void setCustomerRecord(Customer2 customerRecord) { this.customerRecord = customerRecord; }
	public Object getCustomerRef() { return customerRef; }
	public void setCustomerRef(Object customerRef) { this.customerRef = customerRef; }
	public Long getCyvoTro() { return cyvoTro; }
	public void setCyvoTro(Long cyvoTro) { this.cyvoTro = cyvoTro; }
	public Date getDate() { return date; }
	public void setDate(Date date) { this.date = date; }
	public Object getDelivery() { return delivery; }
	public void setDelivery(Object delivery) { this.delivery = delivery; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public List getDetails() { return details; }
	public void setDetails(List<AdjustmentRecord> details) { this.details = details; }
	public NamedEntry getDeviceMobileDataState() { return deviceMobileDataState; }
	public void setDeviceMobileDataState(NamedEntry deviceMobileDataState) { this.deviceMobileDataState = deviceMobileDataState; }
	public NamedEntry getDeviceState() { return deviceState; }
	public void setDeviceState(NamedEntry deviceState) { this.deviceState = deviceState; }
	/** The totals box of a document opened to view: its lines' reduction amounts, its net price, its lines' quantities and count. */
	public String getDiscountTotal() {
		if (items == null) return null;
		double total = 0;
		for (DrataNoItem item : items) total += item.getReductionAmount() == null ? 0 : Double.parseDouble(item.getReductionAmount());
		return AppUtils.formatPrice(total);
	}
	public Object getDocument() { return document; }
	public void setDocument(Object document) { this.document = document; }
	public Long getDocumentId() { return documentId; }
	public void setDocumentId(Long documentId) { this.documentId = documentId; }
	public List<Object> getDocumentItems() { return documentItems; }
	public void setDocumentItems(List<Object> documentItems) { this.documentItems = documentItems; }
	public Object getDocumentSalesArea() { return documentSalesArea; }
	public void setDocumentSalesArea(Object documentSalesArea) { this.documentSalesArea = documentSalesArea; }
	public NamedEntry getDocumentType() { return documentType; }
	public void setDocumentType(NamedEntry documentType) { this.documentType = documentType; }
	public List<DrataNoItem> getDrataNoItems() { return items; }
	/** The document's lines as the item lists read them (read-only view of the same lines). */
	public List<model.SalesDocItem> getDocItems() { return items == null ? null : java.util.Collections.unmodifiableList(items); }
	public void setDrataNoItems(List<? extends DrataNoItem> drataNoItems) { this.items = new java.util.ArrayList<>(drataNoItems); }
	public String getDrataNoStatus() { return drataNoStatus; }
	public void setDrataNoStatus(String drataNoStatus) { this.drataNoStatus = drataNoStatus; }
	public Boolean getEnabled() { return enabled; }
	public void setEnabled(Boolean enabled) { this.enabled = enabled; }
	public Date getEndDate() { return endDate; }
	public void setEndDate(Date endDate) { this.endDate = endDate; }
	public Object getFinished() { return finished; }
	public void setFinished(Object finished) { this.finished = finished; }
	public Object getGrandTotal() { return grandTotal; }
	public void setGrandTotal(Object grandTotal) { this.grandTotal = grandTotal; }
	public String getGuid() { return guid; }
	public void setGuid(String guid) { this.guid = guid; }
	public Object getHeader() { return header; }
	public void setHeader(Object header) { this.header = header; }
	public void setId(Long id) { setFirstId(id); }
	public Double getItemQuantity() { return itemQuantity; }
	public void setItemQuantity(Double itemQuantity) { this.itemQuantity = itemQuantity; }
	public Double getItemVolume() { return itemVolume; }
	public void setItemVolume(Double itemVolume) { this.itemVolume = itemVolume; }
	public Double getItemWeight() { return itemWeight; }
	public void setItemWeight(Double itemWeight) { this.itemWeight = itemWeight; }
	public Object getItems() { return items; }
	public Long getItemsCount() { return itemsCount; }
	/** The tour lists' row count: the documents' DAOs set it as ITEMS_COUNT. */
	@Override public Long getItemCount() { return itemsCount != null ? itemsCount : super.getItemCount(); }
	public void setItemsCount(Long itemsCount) { this.itemsCount = itemsCount; }
	public Double getItemsQuantity() { return itemsQuantity; }
	public void setItemsQuantity(Double itemsQuantity) { this.itemsQuantity = itemsQuantity; }
	public String getItemsTotal() { return items == null ? null : String.valueOf(items.size()); }
	public Double getItemsVolume() { return itemsVolume; }
	public void setItemsVolume(Double itemsVolume) { this.itemsVolume = itemsVolume; }
	public Double getItemsWeight() { return itemsWeight; }
	public void setItemsWeight(Double itemsWeight) { this.itemsWeight = itemsWeight; }
	public Object getLabel() { return label; }
	public void setLabel(Object label) { this.label = label; }
	public Date getLastModifiedDate() { return lastModifiedDate; }
	public void setLastModifiedDate(Date lastModifiedDate) { this.lastModifiedDate = lastModifiedDate; }
	public List<AbstractDocument> getLines() { return lines; }
	@SuppressWarnings("unchecked")
	public void setLines(List<? extends AbstractDocument> lines) { this.lines = (List<AbstractDocument>) lines; }
	public LocationRecord getLocation() { return location; }
	public void setLocation(LocationRecord location) { this.location = location; }
	public MainBrokerData getMainBroker() { return mainBroker; }
	public void setMainBroker(MainBrokerData mainBroker) { this.mainBroker = mainBroker; }
	public Object getMeta() { return meta; }
	public void setMeta(Object meta) { this.meta = meta; }
	public NamedEntry getMobileDataState() { return mobileDataState; }
	public void setMobileDataState(NamedEntry mobileDataState) { this.mobileDataState = mobileDataState; }
	public String getNetPrice() { return netPrice; }
	public void setNetPrice(String netPrice) { this.netPrice = netPrice; }
	public String getNetTotal() { return netPrice == null ? null : AppUtils.formatPrice(Double.valueOf(netPrice)); }
	public String getNetValue() { return netValue; }
	public void setNetValue(String netValue) { this.netValue = netValue; }
	public Object getOffice() { return office; }
	public void setOffice(Object office) { this.office = office; }
	public Date getOperationDate() { return operationDate; }
	public void setOperationDate(Date operationDate) { this.operationDate = operationDate; }
	public Long getOrderId() { return orderId; }
	public void setOrderId(Long orderId) { this.orderId = orderId; }
	public String getOrderNumber() { return orderNumber; }
	public void setOrderNumber(String orderNumber) { this.orderNumber = orderNumber; }
	public Object getOriginalDocument() { return originalDocument; }
	public void setOriginalDocument(Object originalDocument) { this.originalDocument = originalDocument; }
	public Object getOwner() { return owner; }
	public void setOwner(Object owner) { this.owner = owner; }
	public Object getPaid() { return paid; }
	public void setPaid(Object paid) { this.paid = paid; }
	/** The payer type (FK_LKP_PAYER_TYPE): one value under both names. */
	public NamedEntry getPayer() { return payerType; }
	public void setPayer(NamedEntry payer) { this.payerType = payer; }
	public NamedEntry getPayerType() { return payerType; }
	public void setPayerType(NamedEntry payerType) { this.payerType = payerType; }
	public Object getPayment() { return payment; }
	public void setPayment(Object payment) { this.payment = payment; }
	public Profile getPaymentAgreement() { return paymentAgreement; }
	public void setPaymentAgreement(Profile paymentAgreement) { this.paymentAgreement = paymentAgreement; }
	public List getPayments() { return payments; }
	public void setPayments(List payments) { this.payments = payments; }
	public Object getPeriod() { return period; }
	public void setPeriod(Object period) { this.period = period; }
	public Object getPlace() { return place; }
	public void setPlace(Object place) { this.place = place; }
	public Document4 getPlant() { return plant; }
	public void setPlant(Document4 plant) { this.plant = plant; }
	public Object getPolicy() { return policy; }
	public void setPolicy(Object policy) { this.policy = policy; }
	public Boolean getPrinted() { return printed; }
	public void setPrinted(Boolean printed) { this.printed = printed; }
	public List getProducts() { return products; }
	public Integer getQuantity() { return quantity; }
	public void setQuantity(Integer quantity) { this.quantity = quantity; }
	public String getQuantityTotal() {
		if (items == null) return null;
		double total = 0;
		for (DrataNoItem item : items) total += item.getQuantity() == null ? 0 : item.getQuantity();
		return AppUtils.formatPrice(total);
	}
	public Object getReason() { return reason; }
	public void setReason(Object reason) { this.reason = reason; }
	public String getReductionAmount() { return reductionAmount; }
	public void setReductionAmount(String reductionAmount) { this.reductionAmount = reductionAmount; }
	public Object getRegion() { return region; }
	public void setRegion(Object region) { this.region = region; }
	public Date getRegisterDate() { return registerDate; }
	public void setRegisterDate(Date registerDate) { this.registerDate = registerDate; }
	public UserLocationPeriod getRegistrant() { return registrant; }
	public void setRegistrant(UserLocationPeriod registrant) { this.registrant = registrant; }
	public Boolean getReleased() { return released; }
	public void setReleased(Boolean released) { this.released = released; }
	public Settings2 getRoute() { return route; }
	public void setRoute(Settings2 route) { this.route = route; }
	public Long getRouteId() { return routeId; }
	public void setRouteId(Long routeId) { this.routeId = routeId; }
	public SalesArea2 getSaleType() { return saleType; }
	public void setSaleType(SalesArea2 saleType) { this.saleType = saleType; }
	public ContactLink getSalesArea() { return salesArea; }
	public void setSalesArea(ContactLink salesArea) { this.salesArea = salesArea; }
	public NamedEntry getSalesOffice() { return salesOffice; }
	public void setSalesOffice(NamedEntry salesOffice) { this.salesOffice = salesOffice; }
	public Object getSalesOfficeInfo() { return salesOfficeInfo; }
	public void setSalesOfficeInfo(Object salesOfficeInfo) { this.salesOfficeInfo = salesOfficeInfo; }
	/** The sales type (FK_SLTP): one value with saleType, which the order's store reads. */
	public SalesArea2 getSalesType() { return saleType; }
	public void setSalesType(SalesArea2 salesType) { this.saleType = salesType; }
	public Object getSecondContact() { return secondContact; }
	public void setSecondContact(Object secondContact) { this.secondContact = secondContact; }
	public Long getSecondaryId() { return secondaryId; }
	public void setSecondaryId(Long secondaryId) { this.secondaryId = secondaryId; }
	public Long getSellerId() { return sellerId; }
	public void setSellerId(Long sellerId) { this.sellerId = sellerId; }
	/** The sending type (SENDING_SALES_DOC_TYPE lookup, FK_LKP_STATUS): the document's status. */
	public NamedEntry getSendingType() { return getStatus(); }
	public void setSendingType(NamedEntry sendingType) { setStatus(sendingType); }
	public Object getSent() { return sent; }
	public void setSent(Object sent) { this.sent = sent; }
	public Integer getSequence() { return sequence; }
	public void setSequence(Integer sequence) { this.sequence = sequence; }
	public Object getSequenceValue() { return sequenceValue; }
	public void setSequenceValue(Object sequenceValue) { this.sequenceValue = sequenceValue; }
	public Customer3 getServiceError() { return serviceError; }
	public void setServiceError(Customer3 serviceError) { this.serviceError = serviceError; }
	public String getSettlementPeriod() { return settlementPeriod; }
	public void setSettlementPeriod(String settlementPeriod) { this.settlementPeriod = settlementPeriod; }
	public Integer getSettlementPeriodStatus() { return settlementPeriodStatus; }
	public void setSettlementPeriodStatus(Integer settlementPeriodStatus) { this.settlementPeriodStatus = settlementPeriodStatus; }
	public DistributionShiftData getDistributionShift() { return distributionShift; }
	public void setDistributionShift(DistributionShiftData distributionShift) { this.distributionShift = distributionShift; }
	public Date getDistributionDate() { return distributionDate; }
	public void setDistributionDate(Date distributionDate) { this.distributionDate = distributionDate; }
	public Long getVisitorCustomerId() { return visitorCustomerId; }
	public void setVisitorCustomerId(Long visitorCustomerId) { this.visitorCustomerId = visitorCustomerId; }
	public Boolean getShared() { return shared; }
	public void setShared(Boolean shared) { this.shared = shared; }
	public Object getShipment() { return shipment; }
	public void setShipment(Object shipment) { this.shipment = shipment; }
	public String getSign() { return sign; }
	public void setSign(String sign) { this.sign = sign; }
	public Object getSignature() { return signature; }
	public void setSignature(Object signature) { this.signature = signature; }
	public Long getSourceId() { return sourceId; }
	public void setSourceId(Long sourceId) { this.sourceId = sourceId; }
	public Customer3 getSrvError() { return srvError; }
	public void setSrvError(Customer3 srvError) { this.srvError = srvError; }
	public Long getSrvPk() { return srvPk; }
	public void setSrvPk(Long srvPk) { this.srvPk = srvPk; }
	/** The sending state (its sort key: 1 unsent ... 4 server error): the document's status. */
	public NamedEntry getState() { return getStatus(); }
	public void setState(NamedEntry state) { setStatus(state); }
	public Settings2 getStateLookup() { return stateLookup; }
	public void setStateLookup(Settings2 stateLookup) { this.stateLookup = stateLookup; }
	public String getStatusCode() { return statusCode; }
	public void setStatusCode(String statusCode) { this.statusCode = statusCode; }
	public NamedEntry getStatusEntry() { return statusEntry; }
	public void setStatusEntry(NamedEntry statusEntry) { this.statusEntry = statusEntry; }
	public NamedEntry getStatusLookup() { return statusLookup; }
	public void setStatusLookup(NamedEntry statusLookup) { this.statusLookup = statusLookup; }
	public Object getStore() { return store; }
	public void setStore(Object store) { this.store = store; }
	public Suggestion getSuggestion() { return suggestion; }
	public void setSuggestion(Suggestion suggestion) { this.suggestion = suggestion; }
	public Object getSupplier() { return supplier; }
	public void setSupplier(Object supplier) { this.supplier = supplier; }
	/** The document's total as text: its net price (NET_PRICE), which the DAOs read and the print and receipt status compare. */
	public String getTotalText() { return netPrice; }
	public void setTotalText(String totalText) { this.netPrice = totalText; }
	public Object getTotalValue() { return totalValue; }
	public void setTotalValue(Object totalValue) { this.totalValue = totalValue; }
	public Object getTour() { return tour; }
	public void setTour(Object tour) { this.tour = tour; }
	public Object getTourActivity() { return tourActivity; }
	public void setTourActivity(Object tourActivity) { this.tourActivity = tourActivity; }
	public Long getTourId() { return tourId; }
	public void setTourId(Long tourId) { this.tourId = tourId; }
	public Object getTourInfo() { return tourInfo; }
	public void setTourInfo(Object tourInfo) { this.tourInfo = tourInfo; }
	public Assignment2 getTourItemActivity() { return tourItemActivity; }
	public void setTourItemActivity(Assignment2 tourItemActivity) { this.tourItemActivity = tourItemActivity; }
	/** The tour item activity (FK_TIAC), as the DAOs name it. */
	public Assignment2 getTiac() { return tourItemActivity; }
	public void setTiac(Assignment2 tiac) { this.tourItemActivity = tiac; }
	public Object getTourVisit() { return tourVisit; }
	public void setTourVisit(Object tourVisit) { this.tourVisit = tourVisit; }
	public List<Object> getTrackingFactors() { return trackingFactors; }
	public void setTrackingFactors(List<Object> trackingFactors) { this.trackingFactors = trackingFactors; }
	public NamedEntry getType() { return type; }
	public void setType(NamedEntry type) { this.type = type; }
	public Object getUniqueKey() { return uniqueKey; }
	public void setUniqueKey(Object uniqueKey) { this.uniqueKey = uniqueKey; }
	public Long getUpdateTime() { return updateTime; }
	public void setUpdateTime(Long updateTime) { this.updateTime = updateTime; }
	public Object getUser() { return user; }
	public void setUser(Object user) { this.user = user; }
	/** The sale type (FK_SLTP): one value under both names. */
	public SalesArea2 getUserCyvoTro() { return saleType; }
	public void setUserCyvoTro(SalesArea2 userCyvoTro) { this.saleType = userCyvoTro; }
	/** The registrant's user sales office (FK_USRSLOF_REGISTRANT): one value under both names. */
	public UserLocationPeriod getUserLocationPeriod() { return registrant; }
	public void setUserLocationPeriod(UserLocationPeriod userLocationPeriod) { this.registrant = userLocationPeriod; }
	public Object getUserSalesOffice() { return userSalesOffice; }
	public void setUserSalesOffice(Object userSalesOffice) { this.userSalesOffice = userSalesOffice; }
	public Object getValueString() { return valueString; }
	public void setValueString(Object valueString) { this.valueString = valueString; }
	public Object getVersion() { return version; }
	public void setVersion(Object version) { this.version = version; }
	public Object getVisitor() { return visitor; }
	public void setVisitor(Object visitor) { this.visitor = visitor; }
	public Object getWarehouse() { return warehouse; }
	public void setWarehouse(Object warehouse) { this.warehouse = warehouse; }

	public boolean isApproved() { return Boolean.TRUE.equals(approved); }
	public boolean isClosed() { return Boolean.TRUE.equals(closed); }
	public boolean isEnabled() { return Boolean.TRUE.equals(enabled); }
	public Boolean isCalculated() { return calculated; }
	public Boolean isPrinted() { return printed; }
	public Boolean isShared() { return shared; }
	public boolean isCompleted() { return Boolean.TRUE.equals(completed); }
	/** As its callers read it (the receipt lists hide and disable such a row; the receipt screens refuse one without a
	 * payment agreement, DetailedReceiptItemListFragment.openInvoiceReceipt): true when the document has NO payment agreement. */
	public boolean hasPaymentAgreement() { return paymentAgreement == null; }

	/** The net amount in the office's main currency: the net price of a document in it, 0 of one in the other; null (unknown) without a currency or price. */
	public Double getPrimaryCurrencyAmount() { return currencyAmount(true); }
	/** The net amount in the office's other currency, as {@link #getPrimaryCurrencyAmount()}. */
	public Double getSecondaryCurrencyAmount() { return currencyAmount(false); }
	private Double currencyAmount(boolean main) {
		if (currency == null || currency.getEnabled() == null || netPrice == null) return null;
		return currency.getEnabled() == main ? Double.valueOf(netPrice) : 0.0;
	}

	/** Server, sync, print and return state that DrataNoActions resets when it copies a document into a new draft. */
	private boolean copy;
	private String serverNumber;
	private Date sentDate;
	private NamedEntry settlement;
	private Long request;
	private Date confirmDate;
	private Date deliveryDate;
	private boolean synced;
	private Date syncDate;
	private String trackingCode;
	private String referenceNumber;
	private NamedEntry returnReason;
	private String returnDescription;
	private SalesDocument sourceDocument;
	private Suggestion receiver;
	private NamedEntry returnType;
	public void setCopy(boolean copy) { this.copy = copy; }
	public void setServerNumber(String serverNumber) { this.serverNumber = serverNumber; }
	public void setSentDate(Date sentDate) { this.sentDate = sentDate; }
	public void setSettlement(NamedEntry settlement) { this.settlement = settlement; }
	public void setRequest(Long request) { this.request = request; }
	public void setConfirmDate(Date confirmDate) { this.confirmDate = confirmDate; }
	public Date getDeliveryDate() { return deliveryDate; }
	public void setDeliveryDate(Date deliveryDate) { this.deliveryDate = deliveryDate; }
	public void setSynced(boolean synced) { this.synced = synced; }
	public void setSyncDate(Date syncDate) { this.syncDate = syncDate; }
	public void setTrackingCode(String trackingCode) { this.trackingCode = trackingCode; }
	public String getReferenceNumber() { return referenceNumber; }
	public void setReferenceNumber(String referenceNumber) { this.referenceNumber = referenceNumber; }
	public void setReturnReason(NamedEntry returnReason) { this.returnReason = returnReason; }
	public void setReturnDescription(String returnDescription) { this.returnDescription = returnDescription; }
	public SalesDocument getSourceDocument() { return sourceDocument; }
	public void setSourceDocument(SalesDocument sourceDocument) { this.sourceDocument = sourceDocument; }
	public void setReceiver(Suggestion receiver) { this.receiver = receiver; }
	public void setReturnType(NamedEntry returnType) { this.returnType = returnType; }

	/** The document lines, kept in BaseEntity's items list. */
	@Override
	public List<DrataNoItem> itemList() { return items; }

	/** The DAOs read the price as text; it is kept as BaseEntity's Double. */
	public void setPrice(String price) { setPrice(price == null || price.isEmpty() ? null : Double.valueOf(price)); }
}
