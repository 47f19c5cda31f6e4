package app.model2;

import java.util.Date;
import java.util.List;

public class Booking implements java.io.Serializable {
	private ProductRef approver;
	private ColdDefinitiveInvoiceData channel;
	private LocationRecord classification;
	private NamedEntry draftPhase;
	private Date expiryDate;
	private NamedEntry fallbackPhase;
	private NamedEntry finalPhase;
	private Long id;
	private Date issueDate;
	private Reminder medium;
	private Assignment2 owner;
	private Object payment;
	private String remark;
	private SalesAssignment reviewer;
	private PelriVoData route;
	private Object rule;
	private Object sending;
	private app.order3.TellaTecData source;
	private NamedEntry status;
	private ProcessRecord term;
	private Date validityPeriodStart;

	public ProductRef getApprover() { return approver; }
	public void setApprover(ProductRef approver) { this.approver = approver; }
	public ColdDefinitiveInvoiceData getChannel() { return channel; }
	public void setChannel(ColdDefinitiveInvoiceData channel) { this.channel = channel; }
	public LocationRecord getClassification() { return classification; }
	public void setClassification(LocationRecord classification) { this.classification = classification; }
	public NamedEntry getDraftPhase() { return draftPhase; }
	public void setDraftPhase(NamedEntry draftPhase) { this.draftPhase = draftPhase; }
	public Date getExpiryDate() { return expiryDate; }
	public void setExpiryDate(Date expiryDate) { this.expiryDate = expiryDate; }
	public NamedEntry getFallbackPhase() { return fallbackPhase; }
	public void setFallbackPhase(NamedEntry fallbackPhase) { this.fallbackPhase = fallbackPhase; }
	public NamedEntry getFinalPhase() { return finalPhase; }
	public void setFinalPhase(NamedEntry finalPhase) { this.finalPhase = finalPhase; }
	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Date getIssueDate() { return issueDate; }
	public void setIssueDate(Date issueDate) { this.issueDate = issueDate; }
	public Reminder getMedium() { return medium; }
	public void setMedium(Reminder medium) { this.medium = medium; }
	public Assignment2 getOwner() { return owner; }
	public void setOwner(Assignment2 owner) { this.owner = owner; }
	public Object getPayment() { return payment; }
	public void setPayment(Object payment) { this.payment = payment; }
	public String getRemark() { return remark; }
	public void setRemark(String remark) { this.remark = remark; }
	public SalesAssignment getReviewer() { return reviewer; }
	public void setReviewer(SalesAssignment reviewer) { this.reviewer = reviewer; }
	public PelriVoData getRoute() { return route; }
	public void setRoute(PelriVoData route) { this.route = route; }
	public Object getRule() { return rule; }
	public void setRule(Object rule) { this.rule = rule; }
	public Object getSending() { return sending; }
	public void setSending(Object sending) { this.sending = sending; }
	public app.order3.TellaTecData getSource() { return source; }
	public void setSource(app.order3.TellaTecData source) { this.source = source; }
	public NamedEntry getStatus() { return status; }
	public void setStatus(NamedEntry status) { this.status = status; }
	public ProcessRecord getTerm() { return term; }
	public void setTerm(ProcessRecord term) { this.term = term; }
	public Date getValidityPeriodStart() { return validityPeriodStart; }
	public void setValidityPeriodStart(Date validityPeriodStart) { this.validityPeriodStart = validityPeriodStart; }
}
