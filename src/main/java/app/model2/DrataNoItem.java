package app.model2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.product.expiry.ProductExpiryHelper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Base line item of a sales document. Price, cost, extra amount and quantity are stored as
 * BigDecimal but exchanged as plain strings so no precision is lost.
 */
public abstract class DrataNoItem extends model.SalesDocItem {

    private static final long serialVersionUID = -104853197801136107L;

    public DrataNoItem() {
    }

    private ProductUnit productUnit;

    private DocumentRecord trackingFactorCollection;

    private Long groupId;

    private String text;

    @Nullable private BigDecimal quantityValue;

    private List<AbstractDocument> documents;

    private String note;

    private Offer offer;

    private String remark;

    private String label;

    private long number;

    private ContactLink contactLink;

    private DrataNoItem parent;

    private OrderCondition condition;

    private String comment;

    private NamedEntry entry;

    private Double weight;

    private String serial;

    @Nullable private BigDecimal price;

    @Nullable private BigDecimal extraAmount;

    @Nullable private BigDecimal cost;

    private OrderItem2 orderItem;

    public Double getWeight() {
        return weight;
    }

    public OrderItem2 getOrderItem() {
        return orderItem;
    }

    public String getLabel() {
        return label;
    }

    public String getNote() {
        return note;
    }

    public DocumentRecord getTrackingFactorCollection() {
        return trackingFactorCollection;
    }

    /**
     * @return 单位
     */
    public ProductUnit getProductUnit() {
        return productUnit;
    }

    @Nullable
    public Offer getOffer() {
        return offer;
    }

    public String getRemark() {
        return remark;
    }

    public long getNumber() {
        return number;
    }

    public List<AbstractDocument> getDocuments() {
        return documents;
    }

    /**
     * Null when no tracking collection is set; otherwise the date comes from parsing that
     * collection.
     */
    @Nullable
    public Date getExpiryDate() {
        if (this.trackingFactorCollection != null)
            return ProductExpiryHelper.parseExpiryDate(this.trackingFactorCollection);
        else return null;
    }

    @Nullable
    public Long getTrackingFactorCollectionId() {
        if (this.trackingFactorCollection != null)
            return this.trackingFactorCollection.getId();
        else return null;
    }

    /**
     * toPlainString avoids exponent form, so 1E+3 comes back as "1000".
     */
    public String getQuantityValue() {
        return quantityValue != null? quantityValue.toPlainString(): null;
    }

    public DrataNoItem(ProductUnit productUnit, DocumentRecord trackingFactorCollection,
                        Double rate,
                        Long id,
                        Integer item, String description, DrataNoItem parent, OrderCondition condition, NamedEntry entry,
                        Long groupId,
                        List<AbstractDocument> documents, ContactLink contactLink) {
        super(rate, id, item, description);
        this.productUnit = productUnit;
        this.trackingFactorCollection = trackingFactorCollection;
        this.parent = parent;
        this.condition = condition;
        this.entry = entry;
        this.groupId = groupId;
        this.documents = documents;
        this.contactLink = contactLink;
    }

    /**
     * @param note the note to set
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * @param offer the offer to set
     */
    public void setOffer(Offer offer) {
        this.offer = offer;
    }

    /**
     * @param remark the remark to set
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * @param label the label to set
     */
    public void setLabel(String label) {
        this.label = label;
    }

    public void setTrackingFactorCollection(DocumentRecord trackingFactorCollection) {
        this.trackingFactorCollection = trackingFactorCollection;
    }

    /**
     * Null or empty input clears the value; any other text must be a valid decimal or the
     * BigDecimal constructor throws NumberFormatException.
     */
    public void setQuantityValue(String quantityValue) {
        if (quantityValue != null && !quantityValue.isEmpty())
            this.quantityValue = new BigDecimal(quantityValue);
        else
            this.quantityValue = null;
    }

    public void setContactLink(ContactLink contactLink) {
        this.contactLink = contactLink;
    }

    public ContactLink getContactLink() {
        return contactLink;
    }

    public void setCondition(OrderCondition condition) {
        this.condition = condition;
    }

    public void setNumber(long number) {
        this.number = number;
    }

    public OrderCondition getCondition() {
        return condition;
    }

    public void setParent(DrataNoItem parent) {
        this.parent = parent;
    }

    public DrataNoItem getParent() {
        return parent;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    public void setDocuments(List<AbstractDocument> documents) {
        this.documents = documents;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setOrderItem(OrderItem2 orderItem) {
        this.orderItem = orderItem;
    }

    public NamedEntry getEntry() {
        return entry;
    }

    public void setEntry(NamedEntry entry) {
        this.entry = entry;
    }

    public void setPrice(String price) {
        if (price != null && !price.isEmpty())
            this.price = new BigDecimal(price);
        else this.price = null;
    }

    public String getPrice() {
        return price != null? price.toPlainString(): null;
    }

    /**
     * A set condition always marks the item special. Otherwise only an entry with code ITEM_TYPE
     * and sort key "2" does; every other case, including "1", is not special.
     */
    public boolean isSpecialItem() {
        if (condition != null)
            return true;
        else {
            if (entry != null) {
                final String entry = this.entry.getCode();

                final String value = this.entry.getSortKey();

                // Throws if the entry has a null code or, for ITEM_TYPE, a null sort key.
                if (entry.equals("ITEM_TYPE")) {
                    if (value.equals("2"))
                        return true;
                    else if (value.equals("1")) {
                        return false;
                    }
                }
            }

            return false;
        }

    }

    /**
     * @param productUnit 单位
     */
    public void setProductUnit(ProductUnit productUnit) {
        this.productUnit = productUnit;
    }

    public void setExtraAmount(@Nullable String extraAmount) {
        if (extraAmount != null && !extraAmount.isEmpty())
            this.extraAmount = new BigDecimal(extraAmount);
        else this.extraAmount = null;
    }

    /**
     * Zero leaves the current value unchanged rather than clearing it; other values go through
     * BigDecimal.valueOf, so 0.1 becomes exactly 0.1.
     */
    public void setExtraAmount(double extraAmount) {
        if (extraAmount != 0) this.extraAmount = BigDecimal.valueOf(extraAmount);
    }

    public String getExtraAmount() {
        return extraAmount != null? extraAmount.toPlainString(): null;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    /**
     * Every item compares as equal, so sorting keeps the existing order.
     */
    @Override
    public int compareTo(@NonNull AbstractRecord o) {
        return 0;
    }

    @Override
    public String toString() {
        return "DrataNoItemData2 ["
                + "productUnit=" + productUnit + ", trackingFactorCollectionData="
                + trackingFactorCollection + ", "
                + "quantity=" + getRate() + "]";
    }

    /**
     * Needs both a product unit and its measurement; otherwise this throws instead of returning
     * null.
     */
    @NonNull
    public Long getMeasurementId() {

        return productUnit.getMeasurement().getId();
    }

    /**
     * Needs a product unit that has a product.
     */
    @NonNull
    public Long getProductId() {

        return productUnit.getProduct().getId();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    /**
     * Zero leaves the serial unchanged; other values are stored in decimal, so 42 becomes "42".
     */
    public void setSerialNumber(long serialNumber) {
        if (serialNumber != 0)
            this.serial = String.valueOf(serialNumber);
    }

    public void setCost(String cost) {
        if (cost != null && !cost.isEmpty())
            this.cost = new BigDecimal(cost);
        else this.cost = null;
    }

    public String getCost() {
        return cost != null? cost.toPlainString(): null;
    }
}
