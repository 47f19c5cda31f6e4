package app.model2;

import java.util.Date;
import java.util.List;

public class ColdDefinitiveInvoiceData extends ExtendedSalesDocument {
	private FormSection adjustment;
	private Object answer;
	private Object bank;
	private Long brokerId;
	private Object calculation;
	private Object container;
	private Object createdBy;
	private Date documentDate;
	private List<DefinitiveInvoiceItem> lineItems;
	private Boolean released;
	private Object result;
	private String salesEmployeeName;
	private Object stage;
	private NamedEntry statusType;
	private List<Ticket> steps;
	private Document4 tax;
	private NamedEntry type;

	public FormSection getAdjustment() { return adjustment; }
	public void setAdjustment(FormSection adjustment) { this.adjustment = adjustment; }
	public Object getAnswer() { return answer; }
	public void setAnswer(Object answer) { this.answer = answer; }
	public Object getBank() { return bank; }
	public void setBank(Object bank) { this.bank = bank; }
	public Long getBrokerId() { return brokerId; }
	public void setBrokerId(Long brokerId) { this.brokerId = brokerId; }
	public Object getCalculation() { return calculation; }
	public void setCalculation(Object calculation) { this.calculation = calculation; }
	public Object getContainer() { return container; }
	public void setContainer(Object container) { this.container = container; }
	public Object getCreatedBy() { return createdBy; }
	public void setCreatedBy(Object createdBy) { this.createdBy = createdBy; }
	public Date getDocumentDate() { return documentDate; }
	public void setDocumentDate(Date documentDate) { this.documentDate = documentDate; }
	/** The invoice's date (DATE), which its DAO and send keep as the issue date. */
	public Date getInvoiceDate() { return getIssueDate(); }
	public void setInvoiceDate(Date invoiceDate) { setIssueDate(invoiceDate); }
	/** The invoice's lines: one list with getDrataNoItems (the converters fill that one, the DAO reads this one). */
	@SuppressWarnings("unchecked")
	public List<DefinitiveInvoiceItem> getLineItems() { return (List<DefinitiveInvoiceItem>) (List<?>) getDrataNoItems(); }
	public void setLineItems(List<DefinitiveInvoiceItem> lineItems) { setDrataNoItems(lineItems); }
	public Boolean getReleased() { return released; }
	public void setReleased(Boolean released) { this.released = released; }
	public Object getResult() { return result; }
	public void setResult(Object result) { this.result = result; }
	public String getSalesEmployeeName() { return salesEmployeeName; }
	public void setSalesEmployeeName(String salesEmployeeName) { this.salesEmployeeName = salesEmployeeName; }
	public Object getStage() { return stage; }
	public void setStage(Object stage) { this.stage = stage; }
	/** The invoice's server key (SRV_PK), under which the latest-invoices list holds it. */
	@Override
	public Long getOrderReferenceId() { return getSrvPk(); }
	/** The invoice's status (FK_LKP_STATUS): one value under the names its DAO, list, send and delivery cancel use. */
	public NamedEntry getStatusType() { return getStatus(); }
	public void setStatusType(NamedEntry statusType) { setStatus(statusType); }
	@Override
	public NamedEntry getStatusLookup() { return getStatus(); }
	@Override
	public void setStatusLookup(NamedEntry statusLookup) { setStatus(statusLookup); }
	/** The status the tour's list shows (TourItemAdapter) is the same value. */
	@Override
	public NamedEntry getDocStatus() { return getStatus(); }
	@Override
	public void setDocStatus(NamedEntry docStatus) { setStatus(docStatus); }
	@Override
	public NamedEntry getStatusEntry() { return getStatus(); }
	@Override
	public void setStatusEntry(NamedEntry statusEntry) { setStatus(statusEntry); }
	public List<Ticket> getSteps() { return steps; }
	public void setSteps(List<Ticket> steps) { this.steps = steps; }
	public Document4 getTax() { return tax; }
	public void setTax(Document4 tax) { this.tax = tax; }
	/** The total the visit's row shows (TourItemAdapter): the invoice's price (PRICE), one value under both names. */
	public Double getTotalPrice() { return getPrice(); }
	public void setTotalPrice(Double totalPrice) { setPrice(totalPrice); }
	public NamedEntry getType() { return type; }
	public void setType(NamedEntry type) { this.type = type; }

	/** The tour item (FK_TOUR_ITEM) the invoice was made on. */
	@Override
	public ServiceOrder getTour() { return (ServiceOrder) super.getTour(); }
	/** The distribution assignment (FK_DIST_ASSIGNMENT). */
	@Override
	public OrderDocument getBilling() { return super.getBilling(); }
	/** The store (FK_STORE). */
	@Override
	public FormSection getStore() { return (FormSection) super.getStore(); }

}
