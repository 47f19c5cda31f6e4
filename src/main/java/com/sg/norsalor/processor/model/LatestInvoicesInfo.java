/*
 * Holds one invoice's header amounts, dates, parties and line items, and maps them to and from an
 * Order4 record. fromData copies header values out of the record and turns each Item into an
 * InvoicesItem. toData wraps ids in fresh reference objects (Profile, Order2, SalesArea2,
 * NamedEntry, UserData) and converts each InvoicesItem back. The items list is shared state: the
 * constructor creates it, setItems replaces it, getItems hands out the live list and fromData
 * appends to it. toData dereferences payerType, state and payerAccount, and fromData sets none of
 * them, so those must be filled through their setters before toData is called.
 */
package com.sg.norsalor.processor.model;

import app.model2.Item;
import app.model2.Order4;
import app.model2.NamedEntry;
import app.model2.Order2;
import app.model2.Profile;
import app.model2.SalesArea2;

import com.sg.norsalor.data.UserData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Converts between this invoice model and an Order4 record; fromData fills the item list in place,
 * toData builds a new Order4 each call.
 */
public class LatestInvoicesInfo implements ModelConvertor<Order4> {

    private Long paymentAgreementId;
    private String paymentAgreementName;
    /**
     * The four amounts map crosswise onto the Order4 money fields, the same way in both
     * directions: netPrice to discount, reductionAmount to subtotal, settledAmount to net and
     * receivableAmount to gross.
     */
    private BigDecimal netPrice;
    private BigDecimal reductionAmount;
    private BigDecimal settledAmount;
    private BigDecimal receivableAmount;
    private Date settlementDate;
    private Long currencyId;
    private String number;
    private Integer referenceInvoiceRef;
    private List<InvoicesItem> items;
    private Date date;
    private Integer settlementPeriod;
    private boolean isReturnInvoice;
    private Long salesTypeId;
    private Long payerType;
    private SalesAccount payerAccount;
    private User employee;
    private User mainBroker;
    private Long state;
    private Long id;

    /**
     * Starting with an empty list lets fromData append items and toData iterate without a null
     * check.
     */
    public LatestInvoicesInfo() {
        this.items = new ArrayList<InvoicesItem>();
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public Date getDate() {
        return date;
    }

    public User getEmployee() {
        return employee;
    }

    public Long getId() {
        return id;
    }

    public boolean getIsReturnInvoice() {
        return isReturnInvoice;
    }

    /**
     * Returns the live list, so a caller that adds to it changes what toData sends.
     */
    public List<InvoicesItem> getItems() {
        return items;
    }

    public BigDecimal getNetPrice() {
        return netPrice;
    }

    public String getNumber() {
        return number;
    }

    public SalesAccount getPayerAccount() {
        return payerAccount;
    }

    public Long getPayerType() {
        return payerType;
    }

    public Long getPaymentAgreementId() {
        return paymentAgreementId;
    }

    public String getPaymentAgreementName() {
        return paymentAgreementName;
    }

    public BigDecimal getReceivableAmount() {
        return receivableAmount;
    }

    public BigDecimal getReductionAmount() {
        return reductionAmount;
    }

    public Integer getReferenceInvoiceRef() {
        return referenceInvoiceRef;
    }

    public Long getSalesTypeId() {
        return salesTypeId;
    }

    public BigDecimal getSettledAmount() {
        return settledAmount;
    }

    public Date getSettlementDate() {
        return settlementDate;
    }

    public Integer getSettlementPeriod() {
        return settlementPeriod;
    }

    public Long getState() {
        return state;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setEmployee(User employee) {
        this.employee = employee;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsReturnInvoice(boolean isReturnInvoice) {
        this.isReturnInvoice = isReturnInvoice;
    }

    public void setItems(List<InvoicesItem> items) {
        this.items = items;
    }

    public void setNetPrice(BigDecimal netPrice) {
        this.netPrice = netPrice;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPayerAccount(SalesAccount payerAccount) {
        this.payerAccount = payerAccount;
    }

    public void setPayerType(Long payerType) {
        this.payerType = payerType;
    }

    public void setPaymentAgreementId(Long paymentAgreementId) {
        this.paymentAgreementId = paymentAgreementId;
    }

    public void setPaymentAgreementName(String paymentAgreementName) {
        this.paymentAgreementName = paymentAgreementName;
    }

    public void setReceivableAmount(BigDecimal receivableAmount) {
        this.receivableAmount = receivableAmount;
    }

    public void setReductionAmount(BigDecimal reductionAmount) {
        this.reductionAmount = reductionAmount;
    }

    public void setReferenceInvoiceRef(Integer referenceInvoiceRef) {
        this.referenceInvoiceRef = referenceInvoiceRef;
    }

    public void setSalesTypeId(Long salesTypeId) {
        this.salesTypeId = salesTypeId;
    }

    public void setSettledAmount(BigDecimal settledAmount) {
        this.settledAmount = settledAmount;
    }

    public void setSettlementDate(Date settlementDate) {
        this.settlementDate = settlementDate;
    }

    public void setSettlementPeriod(Integer settlementPeriod) {
        this.settlementPeriod = settlementPeriod;
    }

    public void setState(Long state) {
        this.state = state;
    }

    @Override
    public void fromData(Order4 data) {
        // Fields map onto Order4 members by position, not by name; keep fromData and toData in
        // step when changing either side.
        this.id = data.getId();
        // The return flag is carried in the Order4's active flag, both ways.
        this.isReturnInvoice = data.isActive();
        // A missing agent gives a null agreement id instead of throwing.
        this.paymentAgreementId = data.getAgent() == null ? null : data.getAgent().getId();
        this.paymentAgreementName = data.getLabel();
        this.netPrice = data.getDiscount();
        this.reductionAmount = data.getSubtotal();
        this.settledAmount = data.getNet();
        this.receivableAmount = data.getGross();
        this.settlementDate = data.getDeliveryDate();
        this.settlementPeriod = data.getQuantity();
        // getRule() is dereferenced without a check, so an Order4 with no rule makes this throw.
        this.currencyId = data.getRule().getOwnerId();
        this.number = data.getNumber();
        this.referenceInvoiceRef = data.getCount();
        // Each Item is converted by a new InvoicesItem and appended after any items already in the
        // list; a null item list from data makes the loop throw.
        for (Item servItem : data.getItems()) {
            InvoicesItem item = new InvoicesItem();
            item.fromData(servItem);
            this.items.add(item);
        }
    }

    @Override
    public Order4 toData() {
        Order4 result = new Order4();
        // The id is written to the linked-id slot, while fromData reads it from getId.
        result.setLinkedId(this.id);
        result.setActive(this.isReturnInvoice);
        // Without an agreement id no Profile is attached, and the record's kind stays as the new
        // Order4 left it.
        if (this.paymentAgreementId != null) {
            Profile profile = new Profile();
            profile.setOwnerId(this.paymentAgreementId);
            result.setKind(profile);
        }
        result.setLabel(this.paymentAgreementName);
        result.setDiscount(this.netPrice);
        result.setSubtotal(this.reductionAmount);
        result.setNet(this.settledAmount);
        result.setGross(this.receivableAmount);
        result.setDeliveryDate(this.settlementDate);
        result.setQuantity(this.settlementPeriod);
        result.setCount(this.referenceInvoiceRef);
        // The rule is attached even when currencyId is null and carries the currency as its first
        // id; fromData reads it back from the rule's owner id.
        Order2 rule = new Order2();
        rule.setFirstId(this.currencyId);
        result.setRule(rule);
        result.setNumber(this.number);

        // The invoice date is sent as the Order4 due date.
        result.setDueDate(this.date);

        // A SalesArea2 carrying the sales type id is always attached, even when that id is null.
        SalesArea2 workflow = new SalesArea2();
        workflow.setLinkedId(this.salesTypeId);
        result.setWorkflow(workflow);

        // Payer type is sent as a lookup entry made of the group code PAYER_TYPE plus the number
        // as text in the sort key, so payerType 2 gives sort key "2". A null payerType throws
        // here.
        NamedEntry payerTypeEntry = new NamedEntry();
        payerTypeEntry.setSortKey(this.payerType.toString());
        payerTypeEntry.setCode("PAYER_TYPE");
        result.setPreviousPhase(payerTypeEntry);

        // payerAccount is converted without a null check, unlike employee and mainBroker below, so
        // it must be set first.
        result.setAgent2(payerAccount.toData()); // the name assignCustomers and the invoice DAO store the account from

        // Buyer and seller are reduced to UserData holding only the server key and the name, and
        // each is attached only when its User is present.
        if (this.employee != null) {
            UserData employeeData = new UserData();
            employeeData.setSrvPk(this.employee.getId());
            employeeData.setName(this.employee.getName());
            result.setBuyer(employeeData);
        }
        if (this.mainBroker != null) {
            UserData mainBrokerData = new UserData();
            mainBrokerData.setSrvPk(this.mainBroker.getId());
            mainBrokerData.setName(this.mainBroker.getName());
            result.setSeller(mainBrokerData);
        }

        // State follows the same lookup-entry pattern as payer type under its own code, so state 5
        // gives sort key "5"; a null state throws NullPointerException here.
        NamedEntry stateEntry = new NamedEntry();
        stateEntry.setSortKey(this.state.toString());
        stateEntry.setCode("LATEST_INVOICES_INFO_STATE_TYPE");
        result.setPhase(stateEntry);

        // Items go into a new list, so the Order4 does not share this.items, and an empty item
        // list yields an empty list rather than null.
        List<Item> serviceItemDataList = new ArrayList<Item>();
        for (InvoicesItem item : this.items) {
            serviceItemDataList.add(item.toData());
        }
        result.setItems(serviceItemDataList);
        return result;
    }

}
