package entity;

import app.model2.Appointment;
import app.model2.NamedEntry;
import app.model2.Order2;
import app.model2.Profile;
import app.model2.SalesArea2;
import app.model2.Suggestion;

import com.sg.norsalor.data.UserData;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * One of a customer's latest invoices: its amounts, settlement, payment agreement (kind), currency
 * (rule), sales type (workflow), payer type and state (phases), payer account (agent), employee and
 * broker, and its lines.
 */
public class Driver implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private Long linkedId;
	private boolean active;
	private Profile kind;
	private String label;
	private BigDecimal discount;
	private BigDecimal subtotal;
	private BigDecimal net;
	private BigDecimal gross;
	private Date deliveryDate;
	private Integer quantity;
	private Integer count;
	private Order2 rule;
	private String number;
	private Date dueDate;
	private SalesArea2 workflow;
	private NamedEntry previousPhase;
	private NamedEntry phase;
	private Suggestion agent;
	private UserData buyer;
	private UserData seller;
	private List<Appointment> items;

	/** The invoice's server id, kept as the linked id. */
	public Long getId() { return linkedId; }
	public void setLinkedId(Long linkedId) { this.linkedId = linkedId; }
	public boolean isActive() { return active; }
	public void setActive(boolean active) { this.active = active; }
	public void setKind(Profile kind) { this.kind = kind; }
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
	public BigDecimal getDiscount() { return discount; }
	public void setDiscount(BigDecimal discount) { this.discount = discount; }
	public BigDecimal getSubtotal() { return subtotal; }
	public void setSubtotal(BigDecimal subtotal) { this.subtotal = subtotal; }
	public BigDecimal getNet() { return net; }
	public void setNet(BigDecimal net) { this.net = net; }
	public BigDecimal getGross() { return gross; }
	public void setGross(BigDecimal gross) { this.gross = gross; }
	public Date getDeliveryDate() { return deliveryDate; }
	public void setDeliveryDate(Date deliveryDate) { this.deliveryDate = deliveryDate; }
	public Integer getQuantity() { return quantity; }
	public void setQuantity(Integer quantity) { this.quantity = quantity; }
	public Integer getCount() { return count; }
	public void setCount(Integer count) { this.count = count; }
	public Order2 getRule() { return rule; }
	public void setRule(Order2 rule) { this.rule = rule; }
	public String getNumber() { return number; }
	public void setNumber(String number) { this.number = number; }
	public void setDueDate(Date dueDate) { this.dueDate = dueDate; }
	public void setWorkflow(SalesArea2 workflow) { this.workflow = workflow; }
	public void setPreviousPhase(NamedEntry previousPhase) { this.previousPhase = previousPhase; }
	public void setPhase(NamedEntry phase) { this.phase = phase; }
	public Suggestion getAgent() { return agent; }
	public void setAgent(Suggestion agent) { this.agent = agent; }
	public void setBuyer(UserData buyer) { this.buyer = buyer; }
	public void setSeller(UserData seller) { this.seller = seller; }
	public List<Appointment> getItems() { return items; }
	public void setItems(List<Appointment> items) { this.items = items; }
}
