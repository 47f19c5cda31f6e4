package app.model2;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class ExtendedSalesDocument extends SalesDocument {
	private Boolean active;
	private Object buyer;
	private BigDecimal collectableAmount;
	private String collectionReceiptCode;
	private NamedEntry docStatus;
	private Date dueDate;
	private BigDecimal gross;
	private Long itemId;
	private String label;
	private Object latestInvoicesInfoData;
	private Long orderReferenceId;
	private Boolean payable;
	private String receiptCode;
	private Object unit;
	/** Settled through a bank partner company (receipt screens); bankPartner: that company, once known. */
	private Boolean bankPartnerSettled;
	private Object bankPartner;

	public Boolean getActive() { return active; }
	public void setActive(Boolean active) { this.active = active; }
	public Object getBuyer() { return buyer; }
	public void setBuyer(Object buyer) { this.buyer = buyer; }
	public BigDecimal getCollectableAmount() { return collectableAmount; }
	public void setCollectableAmount(BigDecimal collectableAmount) { this.collectableAmount = collectableAmount; }
	/** A collection list item's receipt code: its payment agreement's server key (PAYMENT_AGREEMENT_SRV_PK, read into count). */
	public String getCollectionReceiptCode() { return getCount() == null ? collectionReceiptCode : String.valueOf(getCount()); }
	public void setCollectionReceiptCode(String collectionReceiptCode) { this.collectionReceiptCode = collectionReceiptCode; }
	public NamedEntry getDocStatus() { return docStatus; }
	public void setDocStatus(NamedEntry docStatus) { this.docStatus = docStatus; }
	public Date getDueDate() { return dueDate; }
	public void setDueDate(Date dueDate) { this.dueDate = dueDate; }
	public BigDecimal getGross() { return gross; }
	public void setGross(BigDecimal gross) { this.gross = gross; }
	public Long getItemId() { return itemId; }
	public void setItemId(Long itemId) { this.itemId = itemId; }
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
	public Object getLatestInvoicesInfoData() { return latestInvoicesInfoData; }
	public void setLatestInvoicesInfoData(Object latestInvoicesInfoData) { this.latestInvoicesInfoData = latestInvoicesInfoData; }
	public Long getOrderReferenceId() { return orderReferenceId; }
	public void setOrderReferenceId(Long orderReferenceId) { this.orderReferenceId = orderReferenceId; }
	public Boolean getPayable() { return payable; }
	public void setPayable(Boolean payable) { this.payable = payable; }
	/** The receipt code of an invoice: its payment agreement's code (the receipt screens need one, as DetailedReceiptItemListFragment checks). */
	public String getReceiptCode() { return getPaymentAgreement() == null ? receiptCode : getPaymentAgreement().getCode(); }
	public void setReceiptCode(String receiptCode) { this.receiptCode = receiptCode; }
	public Object getUnit() { return unit; }
	public void setUnit(Object unit) { this.unit = unit; }
	public boolean isActive() { return Boolean.TRUE.equals(active); }
	public boolean isBankPartner() { return Boolean.TRUE.equals(bankPartnerSettled); }
	public void setBankPartnerSettled(Boolean bankPartnerSettled) { this.bankPartnerSettled = bankPartnerSettled; }
	public Object getBankPartner() { return bankPartner; }
	public void setBankPartner(Object bankPartner) { this.bankPartner = bankPartner; }

	/** The location of this document type is always a LocationRecord. */
	@Override
	public LocationRecord getLocation() { return super.getLocation(); }
}
