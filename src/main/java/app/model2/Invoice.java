package app.model2;

import java.util.Date;

public class Invoice implements Identifiable {

    private static final long serialVersionUID = 6237823423236786127L;

    private Long invoiceId;
    private Address2 contact;
    private String number;
    private String type;
    private Order2 address;
    private Long groupId;
    private String reference;
    private String notes;
    private Date shippedAt;
    private Long total;
    private String code;
    private String shippingNote;
    private String billingNote;
    private String currency;
    private SelectableItem3 status;
    private SelectableItem payment;
    private Date dueDate;
    private Boolean paid;
    private ReturnInvoiceData shipment;
    private String trackingNumber;
    private Order2 deliveryAddress = null;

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

    public void setContact(Address2 contact) {
        this.contact = contact;
    }

    public void setShipment(ReturnInvoiceData shipment) {
        this.shipment = shipment;
    }

    public void setTrackingNumber(String trackingNumber) {
        this.trackingNumber = trackingNumber;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Invoice other = (Invoice) obj;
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
        return invoiceId;
    }

    public Long getId() {
        return invoiceId;
    }

    public String getNumber() {
        return number;
    }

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

    public Boolean getPaid() {
        return paid;
    }

    public Order2 getDeliveryAddress() {
        return deliveryAddress;
    }

    public Address2 getContact() {
        return contact;
    }

    public ReturnInvoiceData getShipment() {
        return shipment;
    }
}
