/*
 * Holds one document's header data as a mutable bean: identifiers, amounts, workflow flags and
 * texts, plus extra fields that are read when the same object serves as a sales line or a
 * free-product row. Callers fill it through setters and read it back through getters. Some reads
 * are derived instead of stored: isCombined looks at rank, isReplaceable at the payment group's
 * entries and isHidden at express, while getDetails and setDetails go through status. Its
 * Identifiable key is id and secondId. equals and hashCode cover a fixed subset of the fields, so
 * changing those fields after the object is put in a hash set or map leaves it in the wrong
 * bucket.
 */
package app.model2;

import androidx.annotation.NonNull;

import app.expandable.ExpandableItem;

import R.CombinationType;

public abstract class AbstractDocument implements Identifiable, ExpandableItem {

    /**
     * Identifiable extends Serializable, so this value is checked when subclass instances are
     * deserialized; changing it makes previously written objects fail to load with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -9018107669252630570L;
    /**
     * Returned by getFirstId. It stays null until setId is called, and equals treats a null id as
     * matching only another null id.
     */
    private Long id;
    private String title;
    private String description;
    /**
     * The amounts are boxed Doubles, where null means not set. equals compares them with
     * Double.equals, so 0.0 and -0.0 differ while two NaN amounts match.
     */
    private Double amount;
    private Double tax;
    private Double total;
    private Double discount;
    private Long timestamp;
    private Integer count;
    private Long version;
    /**
     * This is the same field that getDetails and setDetails read and write.
     */
    private OrderCondition status;
    private Long customerId;
    private Long supplierId;
    private Long externalId;
    private Long shopId;
    /**
     * The second half of the Identifiable key. It is only read here, through getSecondId, equals
     * and hashCode.
     */
    private Long secondId;
    private Boolean active;
    private Long parentId;
    private Boolean shipped;
    private Boolean paid;
    private DocumentSummary delivery;
    /**
     * isReplaceable decides from this group's entry list.
     */
    private EntryGroup payment;
    /**
     * isCombined compares this to CombinationType.COMBINED.value(); a null rank counts as not
     * combined.
     */
    private Integer rank;
    private String remark;
    private String comment;
    private Boolean locked;
    private Boolean visible;
    private Boolean dirty;
    /**
     * This flag is a primitive, unlike the other flags, so it starts false and can never be null.
     */
    private boolean archived;
    private Boolean approved;
    private Boolean urgent;
    /**
     * isHidden treats only an explicit FALSE here as hidden; null and TRUE both leave the document
     * shown.
     */
    private Boolean express;
    @NonNull
    private Boolean deleted = Boolean.FALSE;
    private String reference;
    /** The price limits of a fee item and the fee price the user entered. */
    private Double maxPrice;
    /**
     * hasPriceLimits is true when either this or maxPrice is set.
     */
    private Double minPrice;
    /**
     * Kept as the entered text, so nothing here parses or validates it.
     */
    private String feePrice;
    private Boolean changed;
    private Boolean viewable;
    /** As a sales item's line: its type code (e.g. "FEE"), whether it is a discount and of which type, the item it refers to. */
    private String itemType;
    /**
     * Read by isDiscount. Being primitive, it and discountTypeCode default to false and 0.
     */
    private boolean discountLine;
    private int discountTypeCode;
    private Long referenceId;
    /** As a free product row: whether it is the document's own line or an item's, and the item's counter. */
    private boolean forInvoice;
    private Integer counterIndex;

    public Long getParentId() {
        return parentId;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setLocked(Boolean locked) {
        this.locked = locked;
    }

    public Long getSupplierId() {
        return supplierId;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public void setShipped(Boolean shipped) {
        this.shipped = shipped;
    }

    public String getRemark() {
        return remark;
    }

    public void setPaid(Boolean paid) {
        this.paid = paid;
    }

    public String getComment() {
        return comment;
    }

    public void setDirty(Boolean dirty) {
        this.dirty = dirty;
    }

    public DocumentSummary getDelivery() {
        return delivery;
    }

    public void setExpress(Boolean express) {
        this.express = express;
    }

    public EntryGroup getPayment() {
        return payment;
    }

    public void setShopId(Long shopId) {
        this.shopId = shopId;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public Boolean getLocked() {
        return locked;
    }

    public void setTax(Double tax) {
        this.tax = tax;
    }

    public Boolean getVisible() {
        return visible;
    }

    public void setDeleted(@NonNull Boolean deleted) {
        this.deleted = deleted;
    }

    public Boolean getShipped() {
        return shipped;
    }

    public Boolean getPaid() {
        return paid;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    /**
     * Returns FALSE whatever the fields hold; a subclass that needs another value must override
     * this method.
     */
    public Boolean getDefaultFlag() {
        return Boolean.FALSE;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public Boolean getExpress() {
        return express;
    }

    public void setApproved(Boolean approved) {
        this.approved = approved;
    }

    public Long getShopId() {
        return shopId;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Double getDiscount() {
        return discount;
    }

    public Double getTax() {
        return tax;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    @NonNull
    public Boolean getDeleted() {
        return deleted;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Integer getRank() {
        return rank;
    }

    public void setStatus(OrderCondition status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getReference() {
        return reference;
    }

    public Double getTotal() {
        return total;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Integer getCount() {
        return count;
    }

    public OrderCondition getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Maps an unset approval to FALSE, unlike the other Boolean getters here, which pass null
     * through. equals still compares the raw field, so one document with null and another with
     * FALSE are unequal even though both report not approved.
     */
    public Boolean isApproved() {
        return approved == null ? Boolean.FALSE : approved;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setUrgent(Boolean urgent) {
        this.urgent = urgent;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public void setSupplierId(Long supplierId) {
        this.supplierId = supplierId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Boolean getUrgent() {
        return urgent;
    }

    public Boolean getActive() {
        return active;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Double getAmount() {
        return amount;

    }

    public void setDelivery(DocumentSummary delivery) {
        this.delivery = delivery;
    }

    public void setPayment(EntryGroup payment) {
        this.payment = payment;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getVersion() {
        return version;
    }

    /**
     * Requires the exact same runtime class, so instances of two different subclasses are never
     * equal even with identical fields. It then compares id, the dirty, visible, locked, shipped
     * and paid flags, title, description, amount, status, secondId, externalId, tax, discount,
     * reference, approved, timestamp and total, and returns false at the first difference.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        // The class check above guarantees this cast succeeds.
        AbstractDocument other = (AbstractDocument) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        if (dirty != other.dirty)
            return false;
        if (visible != other.visible)
            return false;
        if (locked != other.locked)
            return false;
        if (title == null) {
            if (other.title != null)
                return false;
        } else if (!title.equals(other.title))
            return false;
        if (description == null) {
            if (other.description != null)
                return false;
        } else if (!description.equals(other.description))
            return false;
        if (amount == null) {
            if (other.amount != null)
                return false;
        } else if (!amount.equals(other.amount))
            return false;
        if (status == null) {
            if (other.status != null)
                return false;
        } else if (!status.equals(other.status))
            return false;
        if (secondId == null) {
            if (other.secondId != null)
                return false;
        } else if (!secondId.equals(other.secondId))
            return false;
        if (externalId == null) {
            if (other.externalId != null)
                return false;
        } else if (!externalId.equals(other.externalId))
            return false;
        if (shipped != other.shipped)
            return false;
        if (paid != other.paid)
            return false;
        if (tax == null) {
            if (other.tax != null)
                return false;
        } else if (!tax.equals(other.tax))
            return false;
        if (discount == null) {
            if (other.discount != null)
                return false;
        } else if (!discount.equals(other.discount))
            return false;
        if (reference == null) {
            if (other.reference != null)
                return false;
        } else if (!reference.equals(other.reference))
            return false;
        if (approved == null) {
            if (other.approved != null)
                return false;
        } else if (!approved.equals(other.approved))
            return false;
        if (timestamp == null) {
            if (other.timestamp != null)
                return false;
        } else if (!timestamp.equals(other.timestamp))
            return false;

        if (timestamp == null) {
            if (other.timestamp != null)
                return false;
        } else if (!timestamp.equals(other.timestamp))
            return false;
        if (total == null) {
            if (other.total != null)
                return false;
        } else if (!total.equals(other.total))
            return false;
        // Reached only when every compared field matched. Fields such as customerId, supplierId,
        // remark, comment and the line fields have no effect on equality.
        return true;
    }

    @Override
    public Long getFirstId() {
        return id;
    }

    @Override
    public Long getSecondId() {
        return secondId;
    }

    /**
     * Folds 15 of the fields that equals compares into one int, multiplying by 31 and counting
     * null as 0. Because it uses a subset of those fields, equal documents always hash equally.
     * For example, with only id = 5 set, the first step gives 31*1+5 = 36, and each of the 14 null
     * fields after it multiplies by 31, with int overflow.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((dirty == null) ? 0 : dirty.hashCode());
        result = prime * result + ((visible == null) ? 0 : visible.hashCode());
        result = prime * result + ((locked == null) ? 0 : locked.hashCode());
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        result = prime * result + ((description == null) ? 0 : description.hashCode());
        result = prime * result + ((amount == null) ? 0 : amount.hashCode());
        result = prime * result + ((status == null) ? 0 : status.hashCode());
        result = prime * result + ((secondId == null) ? 0 : secondId.hashCode());
        result = prime * result + ((externalId == null) ? 0 : externalId.hashCode());
        result = prime * result + ((paid == null) ? 0 : paid.hashCode());
        result = prime * result + ((shipped == null) ? 0 : shipped.hashCode());
        result = prime * result + ((tax == null) ? 0 : tax.hashCode());
        result = prime * result + ((discount == null) ? 0 : discount.hashCode());
        result = prime * result + ((reference == null) ? 0 : reference.hashCode());
        return result;
    }

    public Double getMaxPrice() {
        return maxPrice;
    }

    public Double getMinPrice() {
        return minPrice;
    }

    /**
     * For example, minPrice 5.0 with maxPrice null gives true; only both being null gives false.
     */
    public boolean hasPriceLimits() {
        return maxPrice != null || minPrice != null;
    }

    public String getFeePrice() {
        return feePrice;
    }

    public void setFeePrice(String feePrice) {
        this.feePrice = feePrice;
    }

    public void setChanged(Boolean changed) {
        this.changed = changed;
    }

    public Boolean getViewable() {
        return viewable;
    }

    /**
     * Returns the same possibly-null field as getViewable, so a caller that unboxes it to boolean
     * must check for null first.
     */
    public Boolean isViewable() {
        return viewable;
    }

    public String getItemType() {
        return itemType;
    }

    public boolean isDiscount() {
        return discountLine;
    }

    public int getDiscountTypeCode() {
        return discountTypeCode;
    }

    public Long getReferenceId() {
        return referenceId;
    }

    public void setForInvoice(boolean forInvoice) {
        this.forInvoice = forInvoice;
    }

    public void setCounterIndex(Integer counterIndex) {
        this.counterIndex = counterIndex;
    }

    /** The sales policy this result belongs to. */
    public OrderCondition getDetails() {
        // Goes through getStatus rather than the field, so a subclass that overrides getStatus
        // also changes what this returns.
        return getStatus();
    }

    /**
     * Writes through setStatus, so afterwards getStatus and getDetails return the same value.
     */
    public void setDetails(OrderCondition details) {
        setStatus(details);
    }

    /** The output state (rank) is COMBINED: one result for several products together. */
    public boolean isCombined() {
        // The null check comes first because rank.equals would throw on a null rank.
        return rank != null && rank.equals(CombinationType.COMBINED.value());
    }

    /** The free-product result offers products that may replace the granted ones. */
    public boolean isReplaceable() {
        // Each null link short-circuits to false, so a missing payment group, a null entry list
        // and an empty list all mean no replacement products.
        return payment != null && payment.getEntries() != null && !payment.getEntries().isEmpty();
    }

    /** Not viewable: the DAOs and the server result read iS_VIEWABLE / isViewable into express. */
    public boolean isHidden() {
        // Boolean.FALSE.equals is null-safe here, so a null express does not throw.
        return Boolean.FALSE.equals(express);
    }

    // The source of this flag is unknown.
    private boolean alwaysShown;

    public boolean isAlwaysShown() {
        return alwaysShown;
    }
}
