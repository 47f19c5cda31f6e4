/*
 * Shared state of a sales-style document: header fields, a list of line items of type T, and links
 * to order, customer, activities and location period. Subclasses supply itemList, while
 * getDrataNoItems and getChildren both hand out the live items list and setChildren replaces it
 * with a copy. The amount is kept as a BigDecimal but crosses the API as text: setAmount parses it
 * and getAmount prints it without an exponent. Status lookups are turned into the sync layer's
 * status types when asked for. Several getters alias one field, such as getId and getFirstId,
 * getTotalAmount and getTotal, and getInvoiceHeader and getOrder.
 */
package app.model2;

import androidx.annotation.Nullable;

import app.sync.PelriVoStatus;
import app.sync.SendingDrataNoStatus;
import app.util.DateTimeUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class BaseEntity<T extends AbstractRecord> implements InvoiceSummary {
    private static final long serialVersionUID = -436934450027644843L;

    private Long firstId;
    private Long secondId;
    /**
     * Live list shared with callers of getDrataNoItems and getChildren, so changes made through
     * either getter change the document's items.
     */
    protected List<T> items = new ArrayList<>();

    @Nullable
    private Order2 order;

    private String number;
    @Nullable
    private BigDecimal amount;
    private Date issueDate;
    private String reference;
    private String note;
    private Long itemCount;
    private Double price;
    private BigDecimal total;
    private Suggestion channel;
    private NamedEntry status;
    /**
     * Both dates are stamped from DateTimeUtils.getCurrentTimeMillis when the object is built, so
     * a new document carries a creation time and an update time before any setter runs.
     */
    private Date createDate = new Date(DateTimeUtils.getCurrentTimeMillis());
    /**
     * Primitive, so it defaults to 0.0 and can never be null.
     */
    private double discount = 0.0d;
    private Date startDate;
    private DatedRef datedRef;
    private String remark;
    private Date updateDate = new Date(DateTimeUtils.getCurrentTimeMillis());
    private Customer2 customer;
    private LocationRecord classification;
    /**
     * Distinct from tourItemActivity below: setActivity writes this field, while setAssignment
     * writes the other.
     */
    private Assignment2 activity;
    private UserLocationPeriod locationPeriod;
    private String guid;
    /** The document type lookup. */
    private NamedEntry type;
    /** The tour item activity the document was made in. */
    private Assignment2 tourItemActivity;
    private String name;
    private Long sellerId;
    private String comment;
    private String drataNoStatus;

    public abstract List<T> itemList();

    public Double getPrice() {
        return this.price;
    }

    public BigDecimal getTotal() {
        return this.total;
    }

    public Assignment2 getActivity() {
        return this.activity;
    }

    @Override
    public Date getStartDate() {
        return startDate;
    }

    public UserLocationPeriod getLocationPeriod() {
        return this.locationPeriod;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public void setCreateDate(java.util.Date date) {
        this.createDate = date;
    }

    @Override
    public String getAmount() {
        // toPlainString never uses exponent notation: an amount parsed from "1E3" comes back as
        // "1000", and "12.50" keeps its scale as "12.50"; an unset amount stays null.
        return this.amount != null ? this.amount.toPlainString() : null;
    }

    @Override
    public Long getFirstId() {
        return firstId;
    }

    @Override
    public Long getId() {
        return firstId;
    }

    public void setOrder(@Nullable Order2 order) {
        this.order = order;
    }

    public void setCustomer(final Customer2 customer) {
        this.customer = customer;
    }

    public void setNote(java.lang.String note) {
        this.note = note;
    }

    public void setReference(java.lang.String reference) {
        this.reference = reference;
    }

    public void setFirstId(Long id) {
        this.firstId = id;
    }

    @Override
    public Long getItemCount() {
        return itemCount;
    }

    public void setItemCount(java.lang.Long itemCount) {
        this.itemCount = itemCount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setClassification(final LocationRecord classification) {
        this.classification = classification;
    }

    public void setAmount(String amount) {
        // Null or empty text clears the amount; any other text goes to the BigDecimal constructor,
        // which throws NumberFormatException for text such as "abc".
        this.amount = (amount != null && !amount.isEmpty()) ? new BigDecimal(amount) : null;
    }

    @Override
    public java.lang.String getNumber() {
        return this.number;
    }

    public void setNumber(java.lang.String number) {
        this.number = number;
    }

    public void setIssueDate(java.util.Date date) {
        this.issueDate = date;
    }

    public void setStartDate(Date date) {
    	this.startDate = date;
    }
    
    public void setDatedRef(DatedRef datedRef) {
        this.datedRef = datedRef;
    }

    public java.util.Date getUpdateDate() {
        return this.updateDate;
    }

    public void setRemark(java.lang.String remark) {
        this.remark = remark;
    }

    public void setSecondId(java.lang.Long externalNumber) {
        this.secondId = externalNumber;
    }

    public void setStatus(NamedEntry status) {
        this.status = status;
    }

    public void setPrice(final Double price) {
        this.price = price;
    }

    @Nullable
    public Order2 getOrder() {
        return this.order;
    }

    public void setTotal(final BigDecimal total) {
        this.total = total;
    }

    public Customer2 getCustomer() {
        return customer;
    }

    public void setActivity(final Assignment2 activity) {
        this.activity = activity;
    }

    @Override
    public Long getSecondId() {
        return secondId;
    }

    public void setLocationPeriod(final UserLocationPeriod locationPeriod) {
        this.locationPeriod = locationPeriod;
    }

    @Override
    public java.util.Date getCreateDate() {
        return this.createDate;
    }

    public java.lang.String getNote() {
        return this.note;
    }

    public java.lang.String getReference() {
        return this.reference;
    }

    public double getDiscount() {
        return this.discount;
    }

    public LocationRecord getClassification() {
        return this.classification;
    }

    @Override
    public Order2 getInvoiceHeader() {
        // Returns the same object as getOrder: in the InvoiceSummary view, the order serves as the
        // invoice header.
        return this.getOrder();
    }

    public java.util.Date getIssueDate() {
        return this.issueDate;
    }

    @Nullable
    public SendingDrataNoStatus getSendingStatus() {
        // The null check happens here, so SendingDrataNoStatus.valueOf only ever receives a set
        // lookup.
        return this.status == null ? null : SendingDrataNoStatus.valueOf(this.status);
    }

    public DatedRef getDatedRef() {
        return this.datedRef;
    }

    public java.lang.String getRemark() {
        return this.remark;
    }

    public java.lang.Long getSecondIdValue() {
        return this.secondId;
    }

    @Override
    public NamedEntry getStatus() {
        return status;
    }

    @Nullable
    public PelriVoStatus getPelriVoStatus() {
        // Unlike getSendingStatus, this passes status through unchecked, so PelriVoStatus.valueOf
        // is left to handle null.
        return PelriVoStatus.valueOf(this.status);
    }

    public List<T> getDrataNoItems() {
        return items;
    }

    /** The items as the document's child nodes: the same list as getDrataNoItems. */
    public List<T> getChildren() {
        return items;
    }

    public void setChildren(List<? extends T> children) {
        // Builds a new ArrayList, so later edits to the caller's list do not reach the document,
        // and lists returned earlier by getChildren stop reflecting it; a null argument throws
        // NullPointerException from the copy.
        this.items = new ArrayList<>(children);
    }

    public String getGuid() {
        return guid;
    }

    public NamedEntry getType() {
        return type;
    }

    public NamedEntry getStatusEntry() {
        return status;
    }

    public Assignment2 getTourItemActivity() {
        return tourItemActivity;
    }

    /**
     * Writes tourItemActivity; activity is changed only by setActivity.
     */
    public void setAssignment(Assignment2 tourItemActivity) {
        this.tourItemActivity = tourItemActivity;
    }

    /** The payment agreement shown on the tour lists; sales documents keep their own (FK_PAYAGR). */
    private Profile paymentAgreement;

    public Profile getPaymentAgreement() {
        return paymentAgreement;
    }

    /**
     * Returns the same BigDecimal as getTotal.
     */
    public BigDecimal getTotalAmount() {
        return total;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getSellerId() {
        return sellerId;
    }

    /** The sales channel (account) of the document. */
    public Suggestion getChannel() {
        return channel;
    }

    public void setChannel(Suggestion channel) {
        this.channel = channel;
    }

    public String getComment() {
        return comment;
    }

    /** The server's key of the document. */
    public Long getServerPk() {
        // Calls getSecondId, so a subclass that overrides getSecondId changes this value too.
        return getSecondId();
    }

    public void setDrataNoStatus(String drataNoStatus) {
        this.drataNoStatus = drataNoStatus;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
