/*
 * Holds an order as a mutable bean with an id, a number, a type, addresses, notes, status, totals
 * and dates. Identifiable is served by getFirstId, which returns orderId, and getSecondId, which
 * returns groupId. equals compares eight fields: contact, address, number, reference, status, both
 * notes and createdAt. Type, code, currency, total, the plain notes, shippedAt and both ids do not
 * affect equality.
 */
package app.model2;

import java.util.Date;

public class Order3 implements Identifiable {

    private static final long serialVersionUID = 6237823423236786127L;

    /**
     * Read by both getId and getFirstId, and null until setOrderId runs.
     */
    private Long orderId;
    private String number;
    private String type;
    private Order2 address;
    /**
     * Returned by getSecondId, and may be null.
     */
    private Long groupId;
    private String reference;
    private String notes;
    /**
     * Takes part in equality, while shippedAt does not.
     */
    private Date createdAt;
    /**
     * A whole-number total that equals ignores.
     */
    private Long total;
    private String code;
    private String shippingNote;
    private String billingNote;
    private String currency;
    /**
     * Has its own getter and setter but plays no part in equals.
     */
    private Date shippedAt;
    private SelectableItem3 status;
    private NamedEntry contact;

    public void setShippingNote(String shippingNote) {
        this.shippingNote = shippingNote;
    }

    public void setBillingNote(String billingNote) {
        this.billingNote = billingNote;
    }

    public void setShippedAt(Date shippedAt) {
        this.shippedAt = shippedAt;
    }

    public void setAddress(Order2 address) {
        this.address = address;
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

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public void setContact(NamedEntry contact) {
        this.contact = contact;
    }

    public String getReference() {
        return reference;
    }

    /**
     * Requires the exact same class, then checks fields one by one and stops at the first
     * difference. Two nulls count as equal, and a null against a value counts as unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Order3 other = (Order3) obj;
        if (contact == null) {
            if (other.contact != null)
                return false;
        } else if (!contact.equals(other.contact))
            return false;
        // The Order2 address is compared through its own equals.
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
        // createdAt is the last check and the only date that is compared.
        if (createdAt == null) {
            if (other.createdAt != null)
                return false;
        } else if (!createdAt.equals(other.createdAt))
            return false;
        // Reached only when all eight compared fields matched.
        return true;
    }

    public String getType() {
        return type;
    }

    public SelectableItem3 getStatus() {
        return status;
    }

    @Override
    public Long getFirstId() {
        return orderId;
    }

    /**
     * Returns the same value as getFirstId.
     */
    public Long getId() {
        return orderId;
    }

    public String getNumber() {
        return number;
    }

    @Override
    public Long getSecondId() {
        return groupId;
    }

    public Date getShippedAt() {
        return shippedAt;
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

    public Date getCreatedAt() {
        return createdAt;
    }

    public NamedEntry getContact() {
        return contact;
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
}
