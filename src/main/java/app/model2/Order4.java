package app.model2;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class Order4 implements Identifiable {
	private Boolean active;
	private String address;
	private Object addressInfo;
	private Suggestion agent;
	private Suggestion agent2;
	private Object answer;
	private List<Item> appointments;
	private Object bank;
	private com.sg.norsalor.data.UserData buyer;
	private Object calculation;
	private Customer2 category;
	private Boolean closed;
	private Object contact;
	private Object container;
	private Integer count;
	private Object customer;
	private Object customerInfo;
	private Date date;
	private Object defaultDelivery;
	private Date deliveryDate;
	private Date startDate;
	private Date endDate;
	private Object deliveryInfo;
	private String description;
	private BigDecimal discount;
	private Object document;
	private Date dueDate;
	private BigDecimal fee;
	private BigDecimal gross;
	private Long id;
	private List<Item> invoiceItems;
	private NamedEntry invoicesInfoState;
	private List<Item> items;
	private Profile kind;
	private String label;
	private List<AbstractDocument> lines;
	private Long linkedId;
	private BigDecimal net;
	private Object note;
	private String number;
	private Object payment;
	private Object paymentInfo;
	private Object pelriVo;
	private NamedEntry phase;
	private ContactLink policy;
	private NamedEntry previousPhase;
	private Object priority;
	private Integer quantity;
	private Integer rank;
	private Object result;
	private Order2 rule;
	private Settings2 schedule;
	private com.sg.norsalor.data.UserData seller;
	private Long serverId;
	private Object shipment;
	private Long srvPk;
	private Object stage;
	private NamedEntry status;
	private List<Ticket> steps;
	private BigDecimal subtotal;
	private BigDecimal total;
	private NamedEntry type;
	private Object user;
	private Object warehouse;
	private Object withoutShipment;
	private SalesArea2 workflow;

	public Boolean getActive() { return active; }
	public void setActive(Boolean active) { this.active = active; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public Object getAddressInfo() { return addressInfo; }
	public void setAddressInfo(Object addressInfo) { this.addressInfo = addressInfo; }
	public Suggestion getAgent() { return agent; }
	public void setAgent(Suggestion agent) { this.agent = agent; }
	public Suggestion getAgent2() { return agent2; }
	public void setAgent2(Suggestion agent2) { this.agent2 = agent2; }
	public Object getAnswer() { return answer; }
	public void setAnswer(Object answer) { this.answer = answer; }
	public List<Item> getAppointments() { return appointments; }
	public void setAppointments(List<Item> appointments) { this.appointments = appointments; }
	public Object getBank() { return bank; }
	public void setBank(Object bank) { this.bank = bank; }
	public com.sg.norsalor.data.UserData getBuyer() { return buyer; }
	public void setBuyer(com.sg.norsalor.data.UserData buyer) { this.buyer = buyer; }
	public Object getCalculation() { return calculation; }
	public void setCalculation(Object calculation) { this.calculation = calculation; }
	public Customer2 getCategory() { return category; }
	public void setCategory(Customer2 category) { this.category = category; }
	public Boolean getClosed() { return closed; }
	public void setClosed(Boolean closed) { this.closed = closed; }
	public Object getContact() { return contact; }
	public void setContact(Object contact) { this.contact = contact; }
	public Object getContainer() { return container; }
	public void setContainer(Object container) { this.container = container; }
	public Integer getCount() { return count; }
	public void setCount(Integer count) { this.count = count; }
	public Object getCustomer() { return customer; }
	public void setCustomer(Object customer) { this.customer = customer; }
	public Object getCustomerInfo() { return customerInfo; }
	public void setCustomerInfo(Object customerInfo) { this.customerInfo = customerInfo; }
	public Date getDate() { return date; }
	public void setDate(Date date) { this.date = date; }
	public Object getDefaultDelivery() { return defaultDelivery; }
	public void setDefaultDelivery(Object defaultDelivery) { this.defaultDelivery = defaultDelivery; }
	public Date getDeliveryDate() { return deliveryDate; }
	public void setDeliveryDate(Date deliveryDate) { this.deliveryDate = deliveryDate; }
	public Date getStartDate() { return startDate; }
	public void setStartDate(Date startDate) { this.startDate = startDate; }
	public Date getEndDate() { return endDate; }
	public void setEndDate(Date endDate) { this.endDate = endDate; }
	public Object getDeliveryInfo() { return deliveryInfo; }
	public void setDeliveryInfo(Object deliveryInfo) { this.deliveryInfo = deliveryInfo; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public BigDecimal getDiscount() { return discount; }
	public void setDiscount(BigDecimal discount) { this.discount = discount; }
	public Object getDocument() { return document; }
	public void setDocument(Object document) { this.document = document; }
	public Date getDueDate() { return dueDate; }
	public void setDueDate(Date dueDate) { this.dueDate = dueDate; }
	public BigDecimal getFee() { return fee; }
	public void setFee(BigDecimal fee) { this.fee = fee; }
	public BigDecimal getGross() { return gross; }
	public void setGross(BigDecimal gross) { this.gross = gross; }
	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public List<Item> getInvoiceItems() { return invoiceItems; }
	public void setInvoiceItems(List<Item> invoiceItems) { this.invoiceItems = invoiceItems; }
	public NamedEntry getInvoicesInfoState() { return invoicesInfoState; }
	public void setInvoicesInfoState(NamedEntry invoicesInfoState) { this.invoicesInfoState = invoicesInfoState; }
	public List<Item> getItems() { return items; }
	public void setItems(List<Item> items) { this.items = items; }
	public Profile getKind() { return kind; }
	public void setKind(Profile kind) { this.kind = kind; }
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
	public List<AbstractDocument> getLines() { return lines; }
	public void setLines(List<AbstractDocument> lines) { this.lines = lines; }
	public Long getLinkedId() { return linkedId; }
	public void setLinkedId(Long linkedId) { this.linkedId = linkedId; }
	public BigDecimal getNet() { return net; }
	public void setNet(BigDecimal net) { this.net = net; }
	public Object getNote() { return note; }
	public void setNote(Object note) { this.note = note; }
	public String getNumber() { return number; }
	public void setNumber(String number) { this.number = number; }
	public Object getPayment() { return payment; }
	public void setPayment(Object payment) { this.payment = payment; }
	public Object getPaymentInfo() { return paymentInfo; }
	public void setPaymentInfo(Object paymentInfo) { this.paymentInfo = paymentInfo; }
	public Object getPelriVo() { return pelriVo; }
	public void setPelriVo(Object pelriVo) { this.pelriVo = pelriVo; }
	public NamedEntry getPhase() { return phase; }
	public void setPhase(NamedEntry phase) { this.phase = phase; }
	public ContactLink getPolicy() { return policy; }
	public void setPolicy(ContactLink policy) { this.policy = policy; }
	public NamedEntry getPreviousPhase() { return previousPhase; }
	public void setPreviousPhase(NamedEntry previousPhase) { this.previousPhase = previousPhase; }
	public Object getPriority() { return priority; }
	public void setPriority(Object priority) { this.priority = priority; }
	public Integer getQuantity() { return quantity; }
	public void setQuantity(Integer quantity) { this.quantity = quantity; }
	public Integer getRank() { return rank; }
	public void setRank(Integer rank) { this.rank = rank; }
	public Object getResult() { return result; }
	public void setResult(Object result) { this.result = result; }
	public Order2 getRule() { return rule; }
	public void setRule(Order2 rule) { this.rule = rule; }
	public Settings2 getSchedule() { return schedule; }
	public void setSchedule(Settings2 schedule) { this.schedule = schedule; }
	public com.sg.norsalor.data.UserData getSeller() { return seller; }
	public void setSeller(com.sg.norsalor.data.UserData seller) { this.seller = seller; }
	public Long getServerId() { return serverId; }
	public void setServerId(Long serverId) { this.serverId = serverId; }
	public Object getShipment() { return shipment; }
	public void setShipment(Object shipment) { this.shipment = shipment; }
	public Long getSrvPk() { return srvPk; }
	public void setSrvPk(Long srvPk) { this.srvPk = srvPk; }
	public Object getStage() { return stage; }
	public void setStage(Object stage) { this.stage = stage; }
	public NamedEntry getStatus() { return status; }
	public void setStatus(NamedEntry status) { this.status = status; }
	public List<Ticket> getSteps() { return steps; }
	public void setSteps(List<Ticket> steps) { this.steps = steps; }
	public BigDecimal getSubtotal() { return subtotal; }
	public void setSubtotal(BigDecimal subtotal) { this.subtotal = subtotal; }
	public BigDecimal getTotal() { return total; }
	public void setTotal(BigDecimal total) { this.total = total; }
	public NamedEntry getType() { return type; }
	public void setType(NamedEntry type) { this.type = type; }
	public Object getUser() { return user; }
	public void setUser(Object user) { this.user = user; }
	public Object getWarehouse() { return warehouse; }
	public void setWarehouse(Object warehouse) { this.warehouse = warehouse; }
	public Object getWithoutShipment() { return withoutShipment; }
	public void setWithoutShipment(Object withoutShipment) { this.withoutShipment = withoutShipment; }
	public SalesArea2 getWorkflow() { return workflow; }
	public void setWorkflow(SalesArea2 workflow) { this.workflow = workflow; }
	public boolean isActive() { return Boolean.TRUE.equals(active); }
	public boolean isClosed() { return Boolean.TRUE.equals(closed); }
	/** Identified by its id alone. */
	@Override
	public Long getFirstId() { return id; }
	@Override
	public Long getSecondId() { return null; }
}
