/*
 * Flattens a collection-list entry into an InvoiceSummary2, and only in that direction. toData
 * copies each field into an InvoiceSummary2 slot whose name does not match its meaning, so any
 * reader of that summary must use the same mapping. fromData does nothing, so values never flow
 * back into this class.
 */
package com.sg.norsalor.processor.model;

import app.model2.InvoiceSummary2;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Package-private, so only classes in this package can create or use it.
 */
class CollectionListItem implements ModelConvertor<InvoiceSummary2> {

    private BigDecimal collectableAmount;
    private Long currencyId;
    private Long customerId;
    private Long id;
    private Date invoiceDate;
    private Long invoiceId;
    private String invoiceNumber;
    private BigDecimal netPrice;
    private Long number;
    private Long paymentAgreementId;
    private String salesEmployeeName;
    /**
     * Both settlement values are kept as text and passed through unchanged, without any date
     * parsing.
     */
    private String settlementDate;
    private String settlementRespite;

    public CollectionListItem() {

    }

    public BigDecimal getCollectableAmount() {
        return collectableAmount;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public Long getId() {
        return id;
    }

    public Date getInvoiceDate() {
        return invoiceDate;
    }

    public Long getInvoiceId() {
        return invoiceId;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public BigDecimal getNetPrice() {
        return netPrice;
    }

    public Long getNumber() {
        return number;
    }

    public Long getPaymentAgreementId() {
        return paymentAgreementId;
    }

    public String getSalesEmployeeName() {
        return salesEmployeeName;
    }

    public String getSettlementDate() {
        return settlementDate;
    }

    public String getSettlementRespite() {
        return settlementRespite;
    }

    public void setCollectableAmount(BigDecimal collectableAmount) {
        this.collectableAmount = collectableAmount;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setInvoiceDate(Date invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public void setInvoiceId(Long invoiceId) {
        this.invoiceId = invoiceId;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public void setNetPrice(BigDecimal netPrice) {
        this.netPrice = netPrice;
    }

    public void setNumber(Long number) {
        this.number = number;
    }

    public void setPaymentAgreementId(Long paymentAgreementId) {
        this.paymentAgreementId = paymentAgreementId;
    }

    public void setSalesEmployeeName(String salesEmployeeName) {
        this.salesEmployeeName = salesEmployeeName;
    }

    public void setSettlementDate(String settlementDate) {
        this.settlementDate = settlementDate;
    }

    public void setSettlementRespite(String settlementRespite) {
        this.settlementRespite = settlementRespite;
    }

    /**
     * The reverse conversion is empty, so calling it leaves every field as it was. Values read
     * from an InvoiceSummary2 never reach this item.
     */
    @Override
    public void fromData(InvoiceSummary2 data) {
        //NOP
    }

    @Override
    public InvoiceSummary2 toData() {
        // The slots map as follows: invoice id in warehouseId, invoice number in name, payment
        // agreement in count, respite in unit, settlement date in note, employee name in
        // description, customer in reserved, currency in balance and collectable amount in total.
        InvoiceSummary2 invoiceSummary2 = new InvoiceSummary2();
        invoiceSummary2.setFirstId(this.id);
        // String.valueOf turns 42 into "42" and a null number into the text "null", so the
        // summary's number is never null.
        invoiceSummary2.setNumber(String.valueOf(this.number));
        invoiceSummary2.setWarehouseId(this.invoiceId);
        invoiceSummary2.setName(this.invoiceNumber);
        invoiceSummary2.setDate(this.invoiceDate);
        invoiceSummary2.setCount(paymentAgreementId);
        invoiceSummary2.setUnit(this.settlementRespite);
        invoiceSummary2.setNote(this.settlementDate);
        invoiceSummary2.setDescription(this.salesEmployeeName);
        invoiceSummary2.setReserved(customerId);
        // The net price goes out as BigDecimal text, which keeps its scale, so 12.50 stays
        // "12.50". A null price becomes "null".
        invoiceSummary2.setNetPrice(String.valueOf(this.netPrice));
        invoiceSummary2.setBalance(this.currencyId);
        invoiceSummary2.setTotal(this.collectableAmount);
        return invoiceSummary2;
    }

}
