package app.model2;

import app.order3.TellaTecData;

import java.util.Date;
import java.util.List;

public class ServiceOrder implements java.io.Serializable {
	private List<Assignment2> activities;
	private List assignments;
	private Object condition;
	private String contact;
	private Integer count;
	private Customer2 customer;
	private List<Attribute> customerTags;
	private List<Object> details;
	private List<PelriVoData> discounts;
	private Object enabled;
	private List<TellaTecData> extras;
	private List<InvoiceSummary2> fees;
	private Object finalValue;
	private Long id;
	private List<ColdDefinitiveInvoiceData> invoices;
	private String name;
	private Object netReturnValue;
	private Object parentDocItem;
	private Object parentItem;
	private Object paymentAgreement;
	private List<Reminder> payments;
	private Object person;
	/** The tour item's IS_PLANNED column. */
	private Boolean planned;
	private Customer2 place;
	private String primaryAddress;
	private Settings2 route;
	private Object saleType;
	private Object salesArea;
	private List<SalesAssignment> salesAssignments;
	private String secondCode;
	private Long secondId;
	private Long secondIdValue;
	private String secondaryAddress;
	private Long secondaryId;
	private String secondaryName;
	private List<Assignment2> segments;
	private Object service;
	private Object state;
	private String statusCode;
	private String statusKey;
	private Enrollment tour;
	private Object userCyvoTro;
	private Object warehouse;

	public List<Assignment2> getActivities() { return activities; }
	public void setActivities(List<Assignment2> activities) { this.activities = activities; }
	public List getAssignments() { return assignments; }
	public void setAssignments(List assignments) { this.assignments = assignments; }
	public Object getCondition() { return condition; }
	public void setCondition(Object condition) { this.condition = condition; }
	public String getContact() { return contact; }
	public void setContact(String contact) { this.contact = contact; }
	public Integer getCount() { return count; }
	public void setCount(Integer count) { this.count = count; }
	public Customer2 getCustomer() { return customer; }
	public void setCustomer(Customer2 customer) { this.customer = customer; }
	public List<Attribute> getCustomerTags() { return customerTags; }
	public void setCustomerTags(List<Attribute> customerTags) { this.customerTags = customerTags; }
	public List<Object> getDetails() { return details; }
	public void setDetails(List<Object> details) { this.details = details; }
	public List<PelriVoData> getDiscounts() { return discounts; }
	public void setDiscounts(List<PelriVoData> discounts) { this.discounts = discounts; }
	public Object getEnabled() { return enabled; }
	public void setEnabled(Object enabled) { this.enabled = enabled; }
	public List<TellaTecData> getExtras() { return extras; }
	public void setExtras(List<TellaTecData> extras) { this.extras = extras; }
	public List<InvoiceSummary2> getFees() { return fees; }
	public void setFees(List<InvoiceSummary2> fees) { this.fees = fees; }
	public Object getFinalValue() { return finalValue; }
	public void setFinalValue(Object finalValue) { this.finalValue = finalValue; }
	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public List<ColdDefinitiveInvoiceData> getInvoices() { return invoices; }
	public void setInvoices(List<ColdDefinitiveInvoiceData> invoices) { this.invoices = invoices; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Object getNetReturnValue() { return netReturnValue; }
	public void setNetReturnValue(Object netReturnValue) { this.netReturnValue = netReturnValue; }
	public Object getParentDocItem() { return parentDocItem; }
	public void setParentDocItem(Object parentDocItem) { this.parentDocItem = parentDocItem; }
	public Object getParentItem() { return parentItem; }
	public void setParentItem(Object parentItem) { this.parentItem = parentItem; }
	public Object getPaymentAgreement() { return paymentAgreement; }
	public void setPaymentAgreement(Object paymentAgreement) { this.paymentAgreement = paymentAgreement; }
	public List<Reminder> getPayments() { return payments; }
	public void setPayments(List<Reminder> payments) { this.payments = payments; }
	public Object getPerson() { return person; }
	public void setPerson(Object person) { this.person = person; }
	public boolean isPlanned() { return Boolean.TRUE.equals(planned); }
	public void setPlanned(Boolean planned) { this.planned = planned; }
	public Customer2 getPlace() { return place; }
	public void setPlace(Customer2 place) { this.place = place; }
	public String getPrimaryAddress() { return primaryAddress; }
	public void setPrimaryAddress(String primaryAddress) { this.primaryAddress = primaryAddress; }
	public Settings2 getRoute() { return route; }
	public void setRoute(Settings2 route) { this.route = route; }
	public Object getSaleType() { return saleType; }
	public void setSaleType(Object saleType) { this.saleType = saleType; }
	public Object getSalesArea() { return salesArea; }
	public void setSalesArea(Object salesArea) { this.salesArea = salesArea; }
	public List<SalesAssignment> getSalesAssignments() { return salesAssignments; }
	public void setSalesAssignments(List<SalesAssignment> salesAssignments) { this.salesAssignments = salesAssignments; }
	public String getSecondCode() { return secondCode; }
	public void setSecondCode(String secondCode) { this.secondCode = secondCode; }
	public Long getSecondId() { return secondId; }
	public void setSecondId(Long secondId) { this.secondId = secondId; }
	public Long getSecondIdValue() { return secondIdValue; }
	public void setSecondIdValue(Long secondIdValue) { this.secondIdValue = secondIdValue; }
	public String getSecondaryAddress() { return secondaryAddress; }
	public void setSecondaryAddress(String secondaryAddress) { this.secondaryAddress = secondaryAddress; }
	public Long getSecondaryId() { return secondaryId; }
	public void setSecondaryId(Long secondaryId) { this.secondaryId = secondaryId; }
	public String getSecondaryName() { return secondaryName; }
	public void setSecondaryName(String secondaryName) { this.secondaryName = secondaryName; }
	public List<Assignment2> getSegments() { return segments; }
	public void setSegments(List<Assignment2> segments) { this.segments = segments; }
	public Object getService() { return service; }
	public void setService(Object service) { this.service = service; }
	public Object getState() { return state; }
	public void setState(Object state) { this.state = state; }
	public String getStatusCode() { return statusCode; }
	public void setStatusCode(String statusCode) { this.statusCode = statusCode; }
	public String getStatusKey() { return statusKey; }
	public void setStatusKey(String statusKey) { this.statusKey = statusKey; }
	public Enrollment getTour() { return tour; }
	public void setTour(Enrollment tour) { this.tour = tour; }
	public Object getUserCyvoTro() { return userCyvoTro; }
	public void setUserCyvoTro(Object userCyvoTro) { this.userCyvoTro = userCyvoTro; }
	public Object getWarehouse() { return warehouse; }
	public void setWarehouse(Object warehouse) { this.warehouse = warehouse; }
}
