package app.model2;

import java.util.Date;
import java.util.List;

public class ListContainer implements java.io.Serializable {
	private Boolean active;
	private String additionAmount;
	private String address;
	private Object agent;
	private Object agent2;
	private Object answer;
	private Boolean approved;
	private List<Object> attachments;
	private Object bank;
	private Object broker;
	private Boolean calculated;
	private Object calculation;
	private Object category;
	private Date changeDate;
	private Boolean closed;
	private String code;
	private Object contact;
	private Object container;
	private Date createDate;
	private Object createdBy;
	private Object currency;
	private Object customer;
	private String customerAddress;
	private Object customerRef;
	private String description;
	private Object document;
	private Date documentDate;
	private List drataNoItems;
	private Boolean enabled;
	private String guid;
	private Long id;
	private Long itemCount;
	private List itemList;
	private Long itemsCount;
	private Double itemsQuantity;
	private Object itemsVolume;
	private Object itemsWeight;
	private LocationRecord location;
	private Boolean locked;
	private Object mainBroker;
	private Object mobileDataState;
	private String name;
	private Object name2;
	private String netPrice;
	private String number;
	private Date operationDate;
	private Object payer;
	private Object payerType;
	private Object payment;
	private Object paymentAgreement;
	private Object previousPhase;
	private String price;
	private Boolean printed;
	private String quantityText;
	private String reductionAmount;
	private Date registerDate;
	private Object registrant;
	private Boolean released;
	private Object result;
	private Object route;
	private Object rule;
	private Object salesArea;
	private Object salesOffice;
	private Object salesType;
	private Object settlementPeriod;
	private List<Object> settlementPeriodStatus;
	private Boolean shared;
	private NamedEntry srvError;
	private Long srvPk;
	private Object stage;
	private NamedEntry state;
	private Object stateLookup;
	private NamedEntry status;
	private List<Ticket> steps;
	private Object tourActivity;
	private Object tourItemActivity;
	private NamedEntry type;
	private Long uniqueId;
	private Object userCyvoTro;
	private Object workflow;

	public Boolean getActive() { return active; }
	public void setActive(Boolean active) { this.active = active; }
	public String getAdditionAmount() { return additionAmount; }
	public void setAdditionAmount(String additionAmount) { this.additionAmount = additionAmount; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public Object getAgent() { return agent; }
	public void setAgent(Object agent) { this.agent = agent; }
	public Object getAgent2() { return agent2; }
	public void setAgent2(Object agent2) { this.agent2 = agent2; }
	public Object getAnswer() { return answer; }
	public void setAnswer(Object answer) { this.answer = answer; }
	public Boolean getApproved() { return approved; }
	public void setApproved(Boolean approved) { this.approved = approved; }
	public List<Object> getAttachments() { return attachments; }
	public void setAttachments(List<Object> attachments) { this.attachments = attachments; }
	public Object getBank() { return bank; }
	public void setBank(Object bank) { this.bank = bank; }
	public Object getBroker() { return broker; }
	public void setBroker(Object broker) { this.broker = broker; }
	public Boolean getCalculated() { return calculated; }
	public void setCalculated(Boolean calculated) { this.calculated = calculated; }
	public Object getCalculation() { return calculation; }
	public void setCalculation(Object calculation) { this.calculation = calculation; }
	public Object getCategory() { return category; }
	public void setCategory(Object category) { this.category = category; }
	public Date getChangeDate() { return changeDate; }
	public void setChangeDate(Date changeDate) { this.changeDate = changeDate; }
	public Boolean getClosed() { return closed; }
	public void setClosed(Boolean closed) { this.closed = closed; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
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
	public Object getCustomerRef() { return customerRef; }
	public void setCustomerRef(Object customerRef) { this.customerRef = customerRef; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public Object getDocument() { return document; }
	public void setDocument(Object document) { this.document = document; }
	public Date getDocumentDate() { return documentDate; }
	public void setDocumentDate(Date documentDate) { this.documentDate = documentDate; }
	public List getDrataNoItems() { return drataNoItems; }
	public void setDrataNoItems(List drataNoItems) { this.drataNoItems = drataNoItems; }
	public Boolean getEnabled() { return enabled; }
	public void setEnabled(Boolean enabled) { this.enabled = enabled; }
	public String getGuid() { return guid; }
	public void setGuid(String guid) { this.guid = guid; }
	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Long getItemCount() { return itemCount; }
	public void setItemCount(Long itemCount) { this.itemCount = itemCount; }
	public List getItemList() { return itemList; }
	public void setItemList(List itemList) { this.itemList = itemList; }
	public Long getItemsCount() { return itemsCount; }
	public void setItemsCount(Long itemsCount) { this.itemsCount = itemsCount; }
	public Double getItemsQuantity() { return itemsQuantity; }
	public void setItemsQuantity(Double itemsQuantity) { this.itemsQuantity = itemsQuantity; }
	public Object getItemsVolume() { return itemsVolume; }
	public void setItemsVolume(Object itemsVolume) { this.itemsVolume = itemsVolume; }
	public Object getItemsWeight() { return itemsWeight; }
	public void setItemsWeight(Object itemsWeight) { this.itemsWeight = itemsWeight; }
	public LocationRecord getLocation() { return location; }
	public void setLocation(LocationRecord location) { this.location = location; }
	public Boolean getLocked() { return locked; }
	public void setLocked(Boolean locked) { this.locked = locked; }
	public Object getMainBroker() { return mainBroker; }
	public void setMainBroker(Object mainBroker) { this.mainBroker = mainBroker; }
	public Object getMobileDataState() { return mobileDataState; }
	public void setMobileDataState(Object mobileDataState) { this.mobileDataState = mobileDataState; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Object getName2() { return name2; }
	public void setName2(Object name2) { this.name2 = name2; }
	public String getNetPrice() { return netPrice; }
	public void setNetPrice(String netPrice) { this.netPrice = netPrice; }
	public String getNumber() { return number; }
	public void setNumber(String number) { this.number = number; }
	public Date getOperationDate() { return operationDate; }
	public void setOperationDate(Date operationDate) { this.operationDate = operationDate; }
	public Object getPayer() { return payer; }
	public void setPayer(Object payer) { this.payer = payer; }
	public Object getPayerType() { return payerType; }
	public void setPayerType(Object payerType) { this.payerType = payerType; }
	public Object getPayment() { return payment; }
	public void setPayment(Object payment) { this.payment = payment; }
	public Object getPaymentAgreement() { return paymentAgreement; }
	public void setPaymentAgreement(Object paymentAgreement) { this.paymentAgreement = paymentAgreement; }
	public Object getPreviousPhase() { return previousPhase; }
	public void setPreviousPhase(Object previousPhase) { this.previousPhase = previousPhase; }
	public String getPrice() { return price; }
	public void setPrice(String price) { this.price = price; }
	public Boolean getPrinted() { return printed; }
	public void setPrinted(Boolean printed) { this.printed = printed; }
	public String getQuantityText() { return quantityText; }
	public void setQuantityText(String quantityText) { this.quantityText = quantityText; }
	public String getReductionAmount() { return reductionAmount; }
	public void setReductionAmount(String reductionAmount) { this.reductionAmount = reductionAmount; }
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
	public Object getRule() { return rule; }
	public void setRule(Object rule) { this.rule = rule; }
	public Object getSalesArea() { return salesArea; }
	public void setSalesArea(Object salesArea) { this.salesArea = salesArea; }
	public Object getSalesOffice() { return salesOffice; }
	public void setSalesOffice(Object salesOffice) { this.salesOffice = salesOffice; }
	public Object getSalesType() { return salesType; }
	public void setSalesType(Object salesType) { this.salesType = salesType; }
	public Object getSettlementPeriod() { return settlementPeriod; }
	public void setSettlementPeriod(Object settlementPeriod) { this.settlementPeriod = settlementPeriod; }
	public List<Object> getSettlementPeriodStatus() { return settlementPeriodStatus; }
	public void setSettlementPeriodStatus(List<Object> settlementPeriodStatus) { this.settlementPeriodStatus = settlementPeriodStatus; }
	public Boolean getShared() { return shared; }
	public void setShared(Boolean shared) { this.shared = shared; }
	public NamedEntry getSrvError() { return srvError; }
	public void setSrvError(NamedEntry srvError) { this.srvError = srvError; }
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
	public List<Ticket> getSteps() { return steps; }
	public void setSteps(List<Ticket> steps) { this.steps = steps; }
	public Object getTourActivity() { return tourActivity; }
	public void setTourActivity(Object tourActivity) { this.tourActivity = tourActivity; }
	public Object getTourItemActivity() { return tourItemActivity; }
	public void setTourItemActivity(Object tourItemActivity) { this.tourItemActivity = tourItemActivity; }
	public NamedEntry getType() { return type; }
	public void setType(NamedEntry type) { this.type = type; }
	public Long getUniqueId() { return uniqueId; }
	public void setUniqueId(Long uniqueId) { this.uniqueId = uniqueId; }
	public Object getUserCyvoTro() { return userCyvoTro; }
	public void setUserCyvoTro(Object userCyvoTro) { this.userCyvoTro = userCyvoTro; }
	public Object getWorkflow() { return workflow; }
	public void setWorkflow(Object workflow) { this.workflow = workflow; }
	public boolean isActive() { return Boolean.TRUE.equals(active); }
	public boolean isApproved() { return Boolean.TRUE.equals(approved); }
	public boolean isCalculated() { return Boolean.TRUE.equals(calculated); }
	public boolean isClosed() { return Boolean.TRUE.equals(closed); }
	public boolean isEnabled() { return Boolean.TRUE.equals(enabled); }
	public boolean isLocked() { return Boolean.TRUE.equals(locked); }
	public boolean isPrinted() { return Boolean.TRUE.equals(printed); }
	public boolean isShared() { return Boolean.TRUE.equals(shared); }
}
