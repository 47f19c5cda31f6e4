package app.model2;

import java.util.Date;
import java.util.List;

/**
 * A cold definitive invoice: one kind of the sales documents the lists hold.
 */
public class ColdDefinitiveInvoiceData extends ExtendedSalesDocument {
	private Object account;
	private Boolean active;
	private Object additionAmount;
	private String address;
	private Object adjustment;
	private Object answer;
	private Boolean approved;
	private Object assignment;
	private List<Object> attachments;
	private Object bank;
	private Object billing;
	private Object broker;
	private Long brokerId;
	private Boolean calculated;
	private Object calculation;
	private Date changeDate;
	private Long clientId;
	private Boolean closed;
	private String code;
	private String comment;
	private Object contact;
	private Object container;
	private Date createDate;
	private Object createdBy;
	private Object currency;
	private Object customer;
	private String customerAddress;
	private Object customerEntity;
	private Object customerRef;
	private String description;
	private Object deviceMobileDataState;
	private Object discount;
	private NamedEntry docStatus;
	private Object document;
	private Date documentDate;
	private List drataNoItems;
	private String guid;
	private Long id;
	private Date invoiceDate;
	private Date issueDate;
	private Long itemsCount;
	private Double itemsQuantity;
	private Object itemsVolume;
	private Object itemsWeight;
	private List<Object> lineItems;
	private Object location;
	private Object netPrice;
	private String number;
	private Date operationDate;
	private Object order;
	private NamedEntry payer;
	private Object payment;
	private Object paymentAgreement;
	private Object plant;
	private Object price;
	private Date registerDate;
	private Object registrant;
	private Boolean released;
	private Object result;
	private Object route;
	private Object salesArea;
	private String salesEmployeeName;
	private Object salesOffice;
	private Object salesType;
	private Object sequence;
	private Long srvPk;
	private Object stage;
	private NamedEntry state;
	private Object stateLookup;
	private NamedEntry status;
	private NamedEntry statusEntry;
	private Object statusLookup;
	private NamedEntry statusType;
	private List<Ticket> steps;
	private Object store;
	private Object suggestion;
	private Object tax;
	private Object totalPrice;
	private Object tourActivity;
	private Object tourItemActivity;
	private NamedEntry type;
	private Object userCyvoTro;
	private Object userLocationPeriod;

	public Object getAccount() { return account; }
	public void setAccount(Object account) { this.account = account; }
	public Boolean getActive() { return active; }
	public void setActive(Boolean active) { this.active = active; }
	public Object getAdditionAmount() { return additionAmount; }
	public void setAdditionAmount(Object additionAmount) { this.additionAmount = additionAmount; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public Object getAdjustment() { return adjustment; }
	public void setAdjustment(Object adjustment) { this.adjustment = adjustment; }
	public Object getAnswer() { return answer; }
	public void setAnswer(Object answer) { this.answer = answer; }
	public Boolean getApproved() { return approved; }
	public void setApproved(Boolean approved) { this.approved = approved; }
	public Object getAssignment() { return assignment; }
	public void setAssignment(Object assignment) { this.assignment = assignment; }
	public List<Object> getAttachments() { return attachments; }
	public void setAttachments(List<Object> attachments) { this.attachments = attachments; }
	public Object getBank() { return bank; }
	public void setBank(Object bank) { this.bank = bank; }
	public Object getBilling() { return billing; }
	public void setBilling(Object billing) { this.billing = billing; }
	public Object getBroker() { return broker; }
	public void setBroker(Object broker) { this.broker = broker; }
	public Long getBrokerId() { return brokerId; }
	public void setBrokerId(Long brokerId) { this.brokerId = brokerId; }
	public Boolean getCalculated() { return calculated; }
	public void setCalculated(Boolean calculated) { this.calculated = calculated; }
	public Object getCalculation() { return calculation; }
	public void setCalculation(Object calculation) { this.calculation = calculation; }
	public Date getChangeDate() { return changeDate; }
	public void setChangeDate(Date changeDate) { this.changeDate = changeDate; }
	public Long getClientId() { return clientId; }
	public void setClientId(Long clientId) { this.clientId = clientId; }
	public Boolean getClosed() { return closed; }
	public void setClosed(Boolean closed) { this.closed = closed; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }
	public Object getContact() { return contact; }
	public void setContact(Object contact) { this.contact = contact; }
	public Object getContainer() { return container; }
	public void setContainer(Object container) { this.container = container; }
	public Date getCreateDate() { return createDate; }
	public void setCreateDate(Date createDate) { this.createDate = createDate; }
	public Object getCreatedBy() { return createdBy; }
	public void setCreatedBy(Object createdBy) { this.createdBy = createdBy; }
	public Object getCurrency() { return currency; }
	public void setCurrency(Object currency) { this.currency = currency; }
	public Object getCustomer() { return customer; }
	public void setCustomer(Object customer) { this.customer = customer; }
	public String getCustomerAddress() { return customerAddress; }
	public void setCustomerAddress(String customerAddress) { this.customerAddress = customerAddress; }
	public Object getCustomerEntity() { return customerEntity; }
	public void setCustomerEntity(Object customerEntity) { this.customerEntity = customerEntity; }
	public Object getCustomerRef() { return customerRef; }
	public void setCustomerRef(Object customerRef) { this.customerRef = customerRef; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public Object getDeviceMobileDataState() { return deviceMobileDataState; }
	public void setDeviceMobileDataState(Object deviceMobileDataState) { this.deviceMobileDataState = deviceMobileDataState; }
	public Object getDiscount() { return discount; }
	public void setDiscount(Object discount) { this.discount = discount; }
	public NamedEntry getDocStatus() { return docStatus; }
	public void setDocStatus(NamedEntry docStatus) { this.docStatus = docStatus; }
	public Object getDocument() { return document; }
	public void setDocument(Object document) { this.document = document; }
	public Date getDocumentDate() { return documentDate; }
	public void setDocumentDate(Date documentDate) { this.documentDate = documentDate; }
	public List getDrataNoItems() { return drataNoItems; }
	public void setDrataNoItems(List drataNoItems) { this.drataNoItems = drataNoItems; }
	public String getGuid() { return guid; }
	public void setGuid(String guid) { this.guid = guid; }
	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Date getInvoiceDate() { return invoiceDate; }
	public void setInvoiceDate(Date invoiceDate) { this.invoiceDate = invoiceDate; }
	public Date getIssueDate() { return issueDate; }
	public void setIssueDate(Date issueDate) { this.issueDate = issueDate; }
	public Long getItemsCount() { return itemsCount; }
	public void setItemsCount(Long itemsCount) { this.itemsCount = itemsCount; }
	public Double getItemsQuantity() { return itemsQuantity; }
	public void setItemsQuantity(Double itemsQuantity) { this.itemsQuantity = itemsQuantity; }
	public Object getItemsVolume() { return itemsVolume; }
	public void setItemsVolume(Object itemsVolume) { this.itemsVolume = itemsVolume; }
	public Object getItemsWeight() { return itemsWeight; }
	public void setItemsWeight(Object itemsWeight) { this.itemsWeight = itemsWeight; }
	public List<Object> getLineItems() { return lineItems; }
	public void setLineItems(List<Object> lineItems) { this.lineItems = lineItems; }
	public Object getLocation() { return location; }
	public void setLocation(Object location) { this.location = location; }
	public Object getNetPrice() { return netPrice; }
	public void setNetPrice(Object netPrice) { this.netPrice = netPrice; }
	public String getNumber() { return number; }
	public void setNumber(String number) { this.number = number; }
	public Date getOperationDate() { return operationDate; }
	public void setOperationDate(Date operationDate) { this.operationDate = operationDate; }
	public Object getOrder() { return order; }
	public void setOrder(Object order) { this.order = order; }
	public NamedEntry getPayer() { return payer; }
	public void setPayer(NamedEntry payer) { this.payer = payer; }
	public Object getPayment() { return payment; }
	public void setPayment(Object payment) { this.payment = payment; }
	public Object getPaymentAgreement() { return paymentAgreement; }
	public void setPaymentAgreement(Object paymentAgreement) { this.paymentAgreement = paymentAgreement; }
	public Object getPlant() { return plant; }
	public void setPlant(Object plant) { this.plant = plant; }
	public Object getPrice() { return price; }
	public void setPrice(Object price) { this.price = price; }
	public Date getRegisterDate() { return registerDate; }
	public void setRegisterDate(Date registerDate) { this.registerDate = registerDate; }
	public Object getRegistrant() { return registrant; }
	public void setRegistrant(Object registrant) { this.registrant = registrant; }
	public Boolean getReleased() { return released; }
	public void setReleased(Boolean released) { this.released = released; }
	public Object getResult() { return result; }
	public void setResult(Object result) { this.result = result; }
	public Object getRoute() { return route; }
	public void setRoute(Object route) { this.route = route; }
	public Object getSalesArea() { return salesArea; }
	public void setSalesArea(Object salesArea) { this.salesArea = salesArea; }
	public String getSalesEmployeeName() { return salesEmployeeName; }
	public void setSalesEmployeeName(String salesEmployeeName) { this.salesEmployeeName = salesEmployeeName; }
	public Object getSalesOffice() { return salesOffice; }
	public void setSalesOffice(Object salesOffice) { this.salesOffice = salesOffice; }
	public Object getSalesType() { return salesType; }
	public void setSalesType(Object salesType) { this.salesType = salesType; }
	public Object getSequence() { return sequence; }
	public void setSequence(Object sequence) { this.sequence = sequence; }
	public Long getSrvPk() { return srvPk; }
	public void setSrvPk(Long srvPk) { this.srvPk = srvPk; }
	public Object getStage() { return stage; }
	public void setStage(Object stage) { this.stage = stage; }
	public NamedEntry getState() { return state; }
	public void setState(NamedEntry state) { this.state = state; }
	public Object getStateLookup() { return stateLookup; }
	public void setStateLookup(Object stateLookup) { this.stateLookup = stateLookup; }
	public NamedEntry getStatus() { return status; }
	public void setStatus(NamedEntry status) { this.status = status; }
	public NamedEntry getStatusEntry() { return statusEntry; }
	public void setStatusEntry(NamedEntry statusEntry) { this.statusEntry = statusEntry; }
	public Object getStatusLookup() { return statusLookup; }
	public void setStatusLookup(Object statusLookup) { this.statusLookup = statusLookup; }
	public NamedEntry getStatusType() { return statusType; }
	public void setStatusType(NamedEntry statusType) { this.statusType = statusType; }
	public List<Ticket> getSteps() { return steps; }
	public void setSteps(List<Ticket> steps) { this.steps = steps; }
	public Object getStore() { return store; }
	public void setStore(Object store) { this.store = store; }
	public Object getSuggestion() { return suggestion; }
	public void setSuggestion(Object suggestion) { this.suggestion = suggestion; }
	public Object getTax() { return tax; }
	public void setTax(Object tax) { this.tax = tax; }
	public Object getTotalPrice() { return totalPrice; }
	public void setTotalPrice(Object totalPrice) { this.totalPrice = totalPrice; }
	public Object getTourActivity() { return tourActivity; }
	public void setTourActivity(Object tourActivity) { this.tourActivity = tourActivity; }
	public Object getTourItemActivity() { return tourItemActivity; }
	public void setTourItemActivity(Object tourItemActivity) { this.tourItemActivity = tourItemActivity; }
	public NamedEntry getType() { return type; }
	public void setType(NamedEntry type) { this.type = type; }
	public Object getUserCyvoTro() { return userCyvoTro; }
	public void setUserCyvoTro(Object userCyvoTro) { this.userCyvoTro = userCyvoTro; }
	public Object getUserLocationPeriod() { return userLocationPeriod; }
	public void setUserLocationPeriod(Object userLocationPeriod) { this.userLocationPeriod = userLocationPeriod; }
	public boolean isActive() { return Boolean.TRUE.equals(active); }
	public boolean isApproved() { return Boolean.TRUE.equals(approved); }
	public boolean isClosed() { return Boolean.TRUE.equals(closed); }
}
