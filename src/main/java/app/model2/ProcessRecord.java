package app.model2;

import java.util.Date;
import java.util.List;

public class ProcessRecord implements Identifiable {
	private Object account;
	private Boolean active;
	private ColdDefinitiveInvoiceData address;
	private Customer2 answer;
	private Boolean approved;
	private InvoiceSummary2 bank;
	private String billingNote;
	private Order2 calculation;
	private Boolean closed;
	private String code;
	private Object comment;
	private NonDefinitiveInvoice contact;
	private ListContainer container;
	private Date createDate;
	private String currency;
	private Date date;
	private Object delivery;
	private String description;
	private Order4 document;
	private Date dueDate;
	private Long firstId;
	private Long groupId;
	private Long id;
	private Object invoice;
	private Long invoiceId;
	private Object invoiceSummary;
	private Object label;
	private Object listContainer;
	private Boolean locked;
	private String name;
	private Object nonDefinitiveInvoice;
	private Object note;
	private String notes;
	private String number;
	private Object order;
	private Object owner;
	private Boolean paid;
	private Assignment2 payment;
	private Boolean printed;
	private String reference;
	private NamedEntry result;
	private Object returnDocument;
	private Long secondId;
	private Boolean sent;
	private Object shipment;
	private Date shippedAt;
	private String shippingNote;
	private LocationRecord stage;
	private NamedEntry state;
	private NamedEntry status;
	private List<Ticket> steps;
	private Object tag;
	private String text;
	private List<Ticket> tickets;
	private String title;
	private Object total;
	private String trackingNumber;
	private NamedEntry type;
	private NamedEntry unexecutedReasonType;
	private Date updateDate;
	private Object valdeVel;

	public Object getAccount() { return account; }
	public void setAccount(Object account) { this.account = account; }
	public Boolean getActive() { return active; }
	public void setActive(Boolean active) { this.active = active; }
	public ColdDefinitiveInvoiceData getAddress() { return address; }
	public void setAddress(ColdDefinitiveInvoiceData address) { this.address = address; }
	public Customer2 getAnswer() { return answer; }
	public void setAnswer(Customer2 answer) { this.answer = answer; }
	public Boolean getApproved() { return approved; }
	public void setApproved(Boolean approved) { this.approved = approved; }
	public InvoiceSummary2 getBank() { return bank; }
	public void setBank(InvoiceSummary2 bank) { this.bank = bank; }
	public String getBillingNote() { return billingNote; }
	public void setBillingNote(String billingNote) { this.billingNote = billingNote; }
	public Order2 getCalculation() { return calculation; }
	public void setCalculation(Order2 calculation) { this.calculation = calculation; }
	public Boolean getClosed() { return closed; }
	public void setClosed(Boolean closed) { this.closed = closed; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public Object getComment() { return comment; }
	public void setComment(Object comment) { this.comment = comment; }
	public NonDefinitiveInvoice getContact() { return contact; }
	public void setContact(NonDefinitiveInvoice contact) { this.contact = contact; }
	public ListContainer getContainer() { return container; }
	public void setContainer(ListContainer container) { this.container = container; }
	public Date getCreateDate() { return createDate; }
	public void setCreateDate(Date createDate) { this.createDate = createDate; }
	public String getCurrency() { return currency; }
	public void setCurrency(String currency) { this.currency = currency; }
	public Date getDate() { return date; }
	public void setDate(Date date) { this.date = date; }
	public Object getDelivery() { return delivery; }
	public void setDelivery(Object delivery) { this.delivery = delivery; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public Order4 getDocument() { return document; }
	public void setDocument(Order4 document) { this.document = document; }
	public Date getDueDate() { return dueDate; }
	public void setDueDate(Date dueDate) { this.dueDate = dueDate; }
	public Long getFirstId() { return firstId; }
	public void setFirstId(Long firstId) { this.firstId = firstId; }
	public Long getGroupId() { return groupId; }
	public void setGroupId(Long groupId) { this.groupId = groupId; }
	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Object getInvoice() { return invoice; }
	public void setInvoice(Object invoice) { this.invoice = invoice; }
	public Long getInvoiceId() { return invoiceId; }
	public void setInvoiceId(Long invoiceId) { this.invoiceId = invoiceId; }
	public Object getInvoiceSummary() { return invoiceSummary; }
	public void setInvoiceSummary(Object invoiceSummary) { this.invoiceSummary = invoiceSummary; }
	public Object getLabel() { return label; }
	public void setLabel(Object label) { this.label = label; }
	public Object getListContainer() { return listContainer; }
	public void setListContainer(Object listContainer) { this.listContainer = listContainer; }
	public Boolean getLocked() { return locked; }
	public void setLocked(Boolean locked) { this.locked = locked; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Object getNonDefinitiveInvoice() { return nonDefinitiveInvoice; }
	public void setNonDefinitiveInvoice(Object nonDefinitiveInvoice) { this.nonDefinitiveInvoice = nonDefinitiveInvoice; }
	public Object getNote() { return note; }
	public void setNote(Object note) { this.note = note; }
	public String getNotes() { return notes; }
	public void setNotes(String notes) { this.notes = notes; }
	public String getNumber() { return number; }
	public void setNumber(String number) { this.number = number; }
	public Object getOrder() { return order; }
	public void setOrder(Object order) { this.order = order; }
	public Object getOwner() { return owner; }
	public void setOwner(Object owner) { this.owner = owner; }
	public Boolean getPaid() { return paid; }
	public void setPaid(Boolean paid) { this.paid = paid; }
	public Assignment2 getPayment() { return payment; }
	public void setPayment(Assignment2 payment) { this.payment = payment; }
	public Boolean getPrinted() { return printed; }
	public void setPrinted(Boolean printed) { this.printed = printed; }
	public String getReference() { return reference; }
	public void setReference(String reference) { this.reference = reference; }
	public NamedEntry getResult() { return result; }
	public void setResult(NamedEntry result) { this.result = result; }
	public Object getReturnDocument() { return returnDocument; }
	public void setReturnDocument(Object returnDocument) { this.returnDocument = returnDocument; }
	public Long getSecondId() { return secondId; }
	public void setSecondId(Long secondId) { this.secondId = secondId; }
	public Boolean getSent() { return sent; }
	public void setSent(Boolean sent) { this.sent = sent; }
	public Object getShipment() { return shipment; }
	public void setShipment(Object shipment) { this.shipment = shipment; }
	public Date getShippedAt() { return shippedAt; }
	public void setShippedAt(Date shippedAt) { this.shippedAt = shippedAt; }
	public String getShippingNote() { return shippingNote; }
	public void setShippingNote(String shippingNote) { this.shippingNote = shippingNote; }
	public LocationRecord getStage() { return stage; }
	public void setStage(LocationRecord stage) { this.stage = stage; }
	public NamedEntry getState() { return state; }
	public void setState(NamedEntry state) { this.state = state; }
	public NamedEntry getStatus() { return status; }
	public void setStatus(NamedEntry status) { this.status = status; }
	public List<Ticket> getSteps() { return steps; }
	public void setSteps(List<Ticket> steps) { this.steps = steps; }
	public Object getTag() { return tag; }
	public void setTag(Object tag) { this.tag = tag; }
	public String getText() { return text; }
	public void setText(String text) { this.text = text; }
	public List<Ticket> getTickets() { return tickets; }
	public void setTickets(List<Ticket> tickets) { this.tickets = tickets; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public Object getTotal() { return total; }
	public void setTotal(Object total) { this.total = total; }
	public String getTrackingNumber() { return trackingNumber; }
	public void setTrackingNumber(String trackingNumber) { this.trackingNumber = trackingNumber; }
	public NamedEntry getType() { return type; }
	public void setType(NamedEntry type) { this.type = type; }
	/** The tour activity the receipt hangs under, as the unplanned receipt sets it: its payment. */
	public void setType(Assignment2 activity) { setPayment(activity); }
	public NamedEntry getUnexecutedReasonType() { return unexecutedReasonType; }
	public void setUnexecutedReasonType(NamedEntry unexecutedReasonType) { this.unexecutedReasonType = unexecutedReasonType; }
	public Date getUpdateDate() { return updateDate; }
	public void setUpdateDate(Date updateDate) { this.updateDate = updateDate; }
	public Object getValdeVel() { return valdeVel; }
	public void setValdeVel(Object valdeVel) { this.valdeVel = valdeVel; }
	public boolean isActive() { return Boolean.TRUE.equals(active); }
	public boolean isApproved() { return Boolean.TRUE.equals(approved); }
	public boolean isClosed() { return Boolean.TRUE.equals(closed); }
	public boolean isLocked() { return Boolean.TRUE.equals(locked); }
	public boolean isPrinted() { return Boolean.TRUE.equals(printed); }
	public boolean isSent() { return Boolean.TRUE.equals(sent); }
}
