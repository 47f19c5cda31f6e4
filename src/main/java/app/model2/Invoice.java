/*
 * Holds an invoice as a mutable bean. It has a header block (id, number, type, addresses, notes,
 * status, payment, shipment, tracking) and a larger sales-document block grouped under the field
 * comment. Identifiable is served by getFirstId, which returns invoiceId, and getSecondId, which
 * returns groupId. equals compares only eleven header fields, so ids, totals, currency, type,
 * code, dueDate, paid, deliveryAddress and every sales-document field play no part in equality.
 * Many sales-document fields have a setter but no getter in this class.
 */
package app.model2;

import java.util.Date;
import java.util.List;

public class Invoice implements Identifiable {

    private static final long serialVersionUID = 6237823423236786127L;

    /**
     * Read by both getId and getFirstId, and null until setInvoiceId runs.
     */
    private Long invoiceId;
    private NamedEntry contact;
    private String number;
    private String type;
    private Order2 address;
    /**
     * Reported as the second identifier through getSecondId, and null until setGroupId runs.
     */
    private Long groupId;
    private String reference;
    private String notes;
    private Date shippedAt;
    /**
     * A whole-number total, kept apart from the Double price, salePrice and totalValue fields of
     * the sales block; equals ignores it.
     */
    private Long total;
    private String code;
    private String shippingNote;
    private String billingNote;
    private String currency;
    private SelectableItem3 status;
    private SelectableItem payment;
    private Date dueDate;
    /**
     * Boxed, so null means not set, which is distinct from false.
     */
    private Boolean paid;
    private ReturnInvoiceData shipment;
    private String trackingNumber;
    /**
     * The explicit null matches the Java default, so getDeliveryAddress returns null until
     * setDeliveryAddress is called.
     */
    private Order2 deliveryAddress = null;

    // The sales document side: its tour item activity, lines, sales area, customer, totals and
    // the state a copy or return draft is reset from.
    private Assignment2 assignment;
    /**
     * getItems and getDrataNoItems both return this same list reference, so a change made through
     * either accessor is seen through the other.
     */
    private List<DrataNoItem> items;
    /** The sales policy results of the document itself (its items hold their own). */
    private List<AbstractDocument> salesPolicyResults;
    private Long itemCount;
    private ContactLink salesArea;
    private Long brokerId;
    private String comment;
    /**
     * Returned unchanged by both getCustomer and getCustomerData.
     */
    private Customer2 customer;
    private Settings2 customerAddress;
    private Settings2 stateLookup;
    private Long saleId;
    private Double discount;
    private Double price;
    private Double salePrice;
    private Double totalValue;
    /**
     * A primitive, so it starts as false; setCopy is its only accessor here.
     */
    private boolean copy;
    private String guid;
    private String serverNumber;
    private Date sentDate;
    private NamedEntry settlement;
    private boolean sent;
    private Long request;
    private String description;
    private Party tour;
    private Date confirmDate;
    private Date createDate;
    private Date deliveryDate;
    private Date issueDate;
    private boolean printed;
    private boolean synced;
    private Date syncDate;
    private String trackingCode;
    private String referenceNumber;
    private List<ProcessRecord> payments;
    private NamedEntry sendingType;
    private NamedEntry returnReason;
    private String returnDescription;
    /**
     * Refers to another Invoice. equals never reads it, so a chain of linked documents cannot make
     * a comparison recurse.
     */
    private Invoice sourceDocument;
    private Suggestion receiver;
    private NamedEntry returnType;
    private String remark;

    public String getTrackingNumber() {
        return trackingNumber;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStatus(SelectableItem3 status) {
        this.status = status;
    }

    public void setShippingNote(String shippingNote) {
        this.shippingNote = shippingNote;
    }

    public void setBillingNote(String billingNote) {
        this.billingNote = billingNote;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public void setAddress(Order2 address) {
        this.address = address;
    }

    public void setPayment(SelectableItem payment) {
        this.payment = payment;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setTotal(Long total) {
        this.total = total;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setShippedAt(Date shippedAt) {
        this.shippedAt = shippedAt;
    }

    public void setInvoiceId(Long invoiceId) {
        this.invoiceId = invoiceId;
    }

    public void setPaid(Boolean paid) {
        this.paid = paid;
    }

    public void setDeliveryAddress(Order2 deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getReference() {
        return reference;
    }

    public void setContact(NamedEntry contact) {
        this.contact = contact;
    }

    public void setShipment(ReturnInvoiceData shipment) {
        this.shipment = shipment;
    }

    public void setTrackingNumber(String trackingNumber) {
        this.trackingNumber = trackingNumber;
    }

    /**
     * Requires the exact same class, so an instance of a subclass never equals an Invoice. It then
     * checks field by field in a fixed order and returns false at the first difference. Each check
     * treats two nulls as equal and a null against a value as unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Invoice other = (Invoice) obj;
        // contact is checked first, through NamedEntry.equals.
        if (contact == null) {
            if (other.contact != null)
                return false;
        } else if (!contact.equals(other.contact))
            return false;
        if (address == null) {
            if (other.address != null)
                return false;
        } else if (!address.equals(other.address))
            return false;
        if (number == null) {
            if (other.number != null)
                return false;
        } else if (!number.equals(other.number))
            return false;
        if (reference == null) {
            if (other.reference != null)
                return false;
        } else if (!reference.equals(other.reference))
            return false;
        if (status == null) {
            if (other.status != null)
                return false;
        } else if (!status.equals(other.status))
            return false;
        if (payment == null) {
            if (other.payment != null)
                return false;
        } else if (!payment.equals(other.payment))
            return false;
        // shipment is compared through ReturnInvoiceData.equals.
        if (shipment == null) {
            if (other.shipment != null)
                return false;
        } else if (!shipment.equals(other.shipment))
            return false;
        if (shippingNote == null) {
            if (other.shippingNote != null)
                return false;
        } else if (!shippingNote.equals(other.shippingNote))
            return false;
        if (billingNote == null) {
            if (other.billingNote != null)
                return false;
        } else if (!billingNote.equals(other.billingNote))
            return false;
        // shippedAt is the only date that takes part in equality; dueDate and the sales-block
        // dates do not.
        if (shippedAt == null) {
            if (other.shippedAt != null)
                return false;
        } else if (!shippedAt.equals(other.shippedAt))
            return false;
        if (trackingNumber == null) {
            if (other.trackingNumber != null)
                return false;
        } else if (!trackingNumber.equals(other.trackingNumber))
            return false;
        // Reached only when all eleven compared fields matched.
        return true;
    }

    public String getType() {
        return type;
    }

    public SelectableItem3 getStatus() {
        return status;
    }

    /**
     * Returns the same value as getId, so both views of the identifier stay in step.
     */
    @Override
    public Long getFirstId() {
        return invoiceId;
    }

    public Long getId() {
        return invoiceId;
    }

    public String getNumber() {
        return number;
    }

    /**
     * May be null when no group was set.
     */
    @Override
    public Long getSecondId() {
        return groupId;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public String getShippingNote() {
        return shippingNote;
    }

    public String getBillingNote() {
        return billingNote;
    }

    public String getNotes() {
        return notes;
    }

    public Long getTotal() {
        return total;
    }

    public Order2 getAddress() {
        return address;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCode() {
        return code;
    }

    public Date getShippedAt() {
        return shippedAt;
    }

    /**
     * Returns the boxed value as stored; unboxing a null result into a boolean throws
     * NullPointerException.
     */
    public Boolean getPaid() {
        return paid;
    }

    public Order2 getDeliveryAddress() {
        return deliveryAddress;
    }

    public NamedEntry getContact() {
        return contact;
    }

    public ReturnInvoiceData getShipment() {
        return shipment;
    }

    public Assignment2 getAssignment() {
        return assignment;
    }

    public void setAssignment(Assignment2 assignment) {
        this.assignment = assignment;
    }

    public List<DrataNoItem> getItems() {
        return items;
    }

    /**
     * Keeps the caller's list reference instead of a copy, so later changes to that list show up
     * in this invoice.
     */
    public void setItems(List<DrataNoItem> items) {
        this.items = items;
    }

    public List<AbstractDocument> getSalesPolicyResults() {
        return salesPolicyResults;
    }

    /**
     * Another name for getItems that returns the same field.
     */
    public List<DrataNoItem> getDrataNoItems() {
        return items;
    }

    public void setItemCount(Long itemCount) {
        this.itemCount = itemCount;
    }

    public ContactLink getSalesArea() {
        return salesArea;
    }

    public void setSalesArea(ContactLink salesArea) {
        this.salesArea = salesArea;
    }

    public Long getBrokerId() {
        return brokerId;
    }

    public void setBrokerId(Long brokerId) {
        this.brokerId = brokerId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Customer2 getCustomer() {
        return customer;
    }

    public void setCustomer(Customer2 customer) {
        this.customer = customer;
    }

    /**
     * Another name for getCustomer that returns the same field.
     */
    public Customer2 getCustomerData() {
        return customer;
    }

    public Settings2 getCustomerAddress() {
        return customerAddress;
    }

    public void setCustomerAddress(Settings2 customerAddress) {
        this.customerAddress = customerAddress;
    }

    public Settings2 getStateLookup() {
        return stateLookup;
    }

    public void setStateLookup(Settings2 stateLookup) {
        this.stateLookup = stateLookup;
    }

    public Long getSaleId() {
        return saleId;
    }

    public void setSaleId(Long saleId) {
        this.saleId = saleId;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(Double salePrice) {
        this.salePrice = salePrice;
    }

    public Double getTotalValue() {
        return totalValue;
    }

    public void setTotalValue(Double totalValue) {
        this.totalValue = totalValue;
    }

    public void setCopy(boolean copy) {
        this.copy = copy;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setServerNumber(String serverNumber) {
        this.serverNumber = serverNumber;
    }

    public void setSentDate(Date sentDate) {
        this.sentDate = sentDate;
    }

    public void setSettlement(NamedEntry settlement) {
        this.settlement = settlement;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public void setRequest(Long request) {
        this.request = request;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTour(Party tour) {
        this.tour = tour;
    }

    public void setConfirmDate(Date confirmDate) {
        this.confirmDate = confirmDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setDeliveryDate(Date deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public void setIssueDate(Date issueDate) {
        this.issueDate = issueDate;
    }

    public void setPrinted(boolean printed) {
        this.printed = printed;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public void setSyncDate(Date syncDate) {
        this.syncDate = syncDate;
    }

    public void setTrackingCode(String trackingCode) {
        this.trackingCode = trackingCode;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    /**
     * Stores the given list reference itself, with no copy.
     */
    public void setPayments(List<ProcessRecord> payments) {
        this.payments = payments;
    }

    public void setSendingType(NamedEntry sendingType) {
        this.sendingType = sendingType;
    }

    public void setReturnReason(NamedEntry returnReason) {
        this.returnReason = returnReason;
    }

    public void setReturnDescription(String returnDescription) {
        this.returnDescription = returnDescription;
    }

    /**
     * Only stores the link; equals does not compare it.
     */
    public void setSourceDocument(Invoice sourceDocument) {
        this.sourceDocument = sourceDocument;
    }

    public void setReceiver(Suggestion receiver) {
        this.receiver = receiver;
    }

    public void setReturnType(NamedEntry returnType) {
        this.returnType = returnType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
