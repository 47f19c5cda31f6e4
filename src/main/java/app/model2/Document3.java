package app.model2;

import java.util.Date;
import java.util.List;

/**
 * A payment made against a return invoice (TBL_DM_PAYMENT), with its items (TBL_DM_PAYMENT_ITEM).
 * The lookups: billingAddress is the payment status (FK_LKP_STATUS), kind the sending status
 * (FK_LKP_SENDING_STATUS), shippingAddress the device's mobile data state; branch is the return invoice.
 */
public class Document3 implements Identifiable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private Assignment2 contact;
    private ReturnInvoiceData branch;
    private Customer2 status;
    private LocationRecord paymentTerm;
    private Order2 currency;
    private boolean printed;
    private boolean cancelled;
    private Date createDate;
    private Date operationDate;
    private List<DocumentItem> items;
    private NamedEntry billingAddress;
    private NamedEntry kind;
    private NamedEntry shippingAddress;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Assignment2 getContact() {
        return contact;
    }

    public void setContact(Assignment2 contact) {
        this.contact = contact;
    }

    public ReturnInvoiceData getBranch() {
        return branch;
    }

    public void setBranch(ReturnInvoiceData branch) {
        this.branch = branch;
    }

    public Customer2 getStatus() {
        return status;
    }

    public void setStatus(Customer2 status) {
        this.status = status;
    }

    public LocationRecord getPaymentTerm() {
        return paymentTerm;
    }

    public void setPaymentTerm(LocationRecord paymentTerm) {
        this.paymentTerm = paymentTerm;
    }

    public Order2 getCurrency() {
        return currency;
    }

    public void setCurrency(Order2 currency) {
        this.currency = currency;
    }

    public Order2 getOwner() {
        return currency;
    }

    public void setOwner(Order2 currency) {
        this.currency = currency;
    }

    public boolean isPrinted() {
        return printed;
    }

    public void setPrinted(boolean printed) {
        this.printed = printed;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getReceiptDate() {
        return createDate;
    }

    public Date getDueDate() {
        return createDate;
    }

    public Date getOperationDate() {
        return operationDate;
    }

    public void setOperationDate(Date operationDate) {
        this.operationDate = operationDate;
    }

    public Date getIssueDate() {
        return operationDate;
    }

    public List<DocumentItem> getItems() {
        return items;
    }

    public void setItems(List<DocumentItem> items) {
        this.items = items;
    }

    public NamedEntry getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(NamedEntry billingAddress) {
        this.billingAddress = billingAddress;
    }

    public NamedEntry getState() {
        return billingAddress;
    }

    public NamedEntry getKind() {
        return kind;
    }

    public void setKind(NamedEntry kind) {
        this.kind = kind;
    }

    public NamedEntry getType() {
        return kind;
    }

    public NamedEntry getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(NamedEntry shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    @Override
    public Long getFirstId() {
        return id;
    }

    @Override
    public Long getSecondId() {
        return null;
    }
}
