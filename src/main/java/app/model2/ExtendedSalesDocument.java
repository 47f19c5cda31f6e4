package app.model2;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class ExtendedSalesDocument implements java.io.Serializable {
	private Boolean active;
	private Object amount;
	private Boolean approved;
	private Object buyer;
	private Object collectableAmount;
	private String collectionReceiptCode;
	private Long count;
	private Date createDate;
	private Object currency;
	private Object customer;
	private Date date;
	private String description;
	private NamedEntry docStatus;
	private Date dueDate;
	private BigDecimal gross;
	private Long id;
	private Long itemId;
	private String label;
	private Object latestInvoicesInfoData;
	private Object netPrice;
	private String number;
	private Long orderReferenceId;
	private Object payable;
	private Object paymentAgreement;
	private String receiptCode;
	private Object total;
	private Object tourActivity;
	private Object unit;
	private Object valueString;

	public Boolean getActive() { return active; }
	public void setActive(Boolean active) { this.active = active; }
	public Object getAmount() { return amount; }
	public void setAmount(Object amount) { this.amount = amount; }
	public Boolean getApproved() { return approved; }
	public void setApproved(Boolean approved) { this.approved = approved; }
	public Object getBuyer() { return buyer; }
	public void setBuyer(Object buyer) { this.buyer = buyer; }
	public Object getCollectableAmount() { return collectableAmount; }
	public void setCollectableAmount(Object collectableAmount) { this.collectableAmount = collectableAmount; }
	public String getCollectionReceiptCode() { return collectionReceiptCode; }
	public void setCollectionReceiptCode(String collectionReceiptCode) { this.collectionReceiptCode = collectionReceiptCode; }
	public Long getCount() { return count; }
	public void setCount(Long count) { this.count = count; }
	public Date getCreateDate() { return createDate; }
	public void setCreateDate(Date createDate) { this.createDate = createDate; }
	public Object getCurrency() { return currency; }
	public void setCurrency(Object currency) { this.currency = currency; }
	public Object getCustomer() { return customer; }
	public void setCustomer(Object customer) { this.customer = customer; }
	public Date getDate() { return date; }
	public void setDate(Date date) { this.date = date; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public NamedEntry getDocStatus() { return docStatus; }
	public void setDocStatus(NamedEntry docStatus) { this.docStatus = docStatus; }
	public Date getDueDate() { return dueDate; }
	public void setDueDate(Date dueDate) { this.dueDate = dueDate; }
	public BigDecimal getGross() { return gross; }
	public void setGross(BigDecimal gross) { this.gross = gross; }
	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Long getItemId() { return itemId; }
	public void setItemId(Long itemId) { this.itemId = itemId; }
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
	public Object getLatestInvoicesInfoData() { return latestInvoicesInfoData; }
	public void setLatestInvoicesInfoData(Object latestInvoicesInfoData) { this.latestInvoicesInfoData = latestInvoicesInfoData; }
	public Object getNetPrice() { return netPrice; }
	public void setNetPrice(Object netPrice) { this.netPrice = netPrice; }
	public String getNumber() { return number; }
	public void setNumber(String number) { this.number = number; }
	public Long getOrderReferenceId() { return orderReferenceId; }
	public void setOrderReferenceId(Long orderReferenceId) { this.orderReferenceId = orderReferenceId; }
	public Object getPayable() { return payable; }
	public void setPayable(Object payable) { this.payable = payable; }
	public Object getPaymentAgreement() { return paymentAgreement; }
	public void setPaymentAgreement(Object paymentAgreement) { this.paymentAgreement = paymentAgreement; }
	public String getReceiptCode() { return receiptCode; }
	public void setReceiptCode(String receiptCode) { this.receiptCode = receiptCode; }
	public Object getTotal() { return total; }
	public void setTotal(Object total) { this.total = total; }
	public Object getTourActivity() { return tourActivity; }
	public void setTourActivity(Object tourActivity) { this.tourActivity = tourActivity; }
	public Object getUnit() { return unit; }
	public void setUnit(Object unit) { this.unit = unit; }
	public Object getValueString() { return valueString; }
	public void setValueString(Object valueString) { this.valueString = valueString; }
	public boolean isActive() { return Boolean.TRUE.equals(active); }
	public boolean isApproved() { return Boolean.TRUE.equals(approved); }
	public boolean hasPaymentAgreement() { return paymentAgreement != null; }
}
