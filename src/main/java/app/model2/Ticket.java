package app.model2;

import java.util.Date;
import java.util.List;

public class Ticket implements Identifiable {
	private ExtendedSalesDocument account;
	private Boolean active;
	private String address;
	private String amount;
	private Object bank;
	private String code;
	private String comment;
	private NamedEntry contact;
	private Object container;
	private Object currency;
	private Date date;
	private Object depositNo;
	private Object document;
	private Object empty;
	private Long id;
	private String label;
	private String name;
	private String note;
	private String number;
	private Object payment;
	private Object record;
	private Object returnInvoice;
	private LocationRecord stage;
	private SelectableItem3 state;
	private SelectableItem status;
	private String tag;
	private String text;
	private String title;
	private Object type;

	public ExtendedSalesDocument getAccount() { return account; }
	public void setAccount(ExtendedSalesDocument account) { this.account = account; }
	public Boolean getActive() { return active; }
	public void setActive(Boolean active) { this.active = active; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getAmount() { return amount; }
	public void setAmount(String amount) { this.amount = amount; }
	public Object getBank() { return bank; }
	public void setBank(Object bank) { this.bank = bank; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }
	public NamedEntry getContact() { return contact; }
	public void setContact(NamedEntry contact) { this.contact = contact; }
	public Object getContainer() { return container; }
	public void setContainer(Object container) { this.container = container; }
	public Object getCurrency() { return currency; }
	public void setCurrency(Object currency) { this.currency = currency; }
	public Date getDate() { return date; }
	public void setDate(Date date) { this.date = date; }
	public Object getDepositNo() { return depositNo; }
	public void setDepositNo(Object depositNo) { this.depositNo = depositNo; }
	public Object getDocument() { return document; }
	public void setDocument(Object document) { this.document = document; }
	public Object getEmpty() { return empty; }
	public void setEmpty(Object empty) { this.empty = empty; }
	public Long getId() { return id; }
	@Override
	public Long getFirstId() { return id; }
	@Override
	public Long getSecondId() { return null; }
	public void setId(Long id) { this.id = id; }
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getNote() { return note; }
	public void setNote(String note) { this.note = note; }
	public String getNumber() { return number; }
	public void setNumber(String number) { this.number = number; }
	public Object getPayment() { return payment; }
	public void setPayment(Object payment) { this.payment = payment; }
	public Object getRecord() { return record; }
	public void setRecord(Object record) { this.record = record; }
	public Object getReturnInvoice() { return returnInvoice; }
	public void setReturnInvoice(Object returnInvoice) { this.returnInvoice = returnInvoice; }
	public LocationRecord getStage() { return stage; }
	public void setStage(LocationRecord stage) { this.stage = stage; }
	public SelectableItem3 getState() { return state; }
	public void setState(SelectableItem3 state) { this.state = state; }
	public SelectableItem getStatus() { return status; }
	public void setStatus(SelectableItem status) { this.status = status; }
	public String getTag() { return tag; }
	public void setTag(String tag) { this.tag = tag; }
	public String getText() { return text; }
	public void setText(String text) { this.text = text; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public Object getType() { return type; }
	public void setType(Object type) { this.type = type; }
	public boolean isActive() { return Boolean.TRUE.equals(active); }
}
