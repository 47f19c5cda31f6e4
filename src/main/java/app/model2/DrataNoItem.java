/*
 * A document line built on model.SalesDocItem. It holds a product unit, optional tracking factors,
 * prices and amounts kept as BigDecimal but passed in and out as plain strings, links to parent,
 * source and original lines, an order condition, an item-type entry and attached documents. Money
 * setters parse text with new BigDecimal and treat null or empty text as no value, and getters
 * return toPlainString or null. Most accessor pairs are aliases over a few fields, so writing
 * through one name changes what all its aliases return. isSpecialItem decides the free-line status
 * that the isFree family reports.
 */
package app.model2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.product.expiry.ProductExpiryHelper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public abstract class DrataNoItem extends model.SalesDocItem {

    private static final long serialVersionUID = -104853197801136107L;

    public DrataNoItem() {
    }

    /**
     * Source of the product: getProduct, getProductCode, getMeasurementId and, without an explicit
     * productId, getProductId all go through it.
     */
    private ProductUnit productUnit;

    /**
     * Null means the line has no tracking factors; getExpiryDate, getTrackingFactorCollectionId
     * and hasStockTracking all depend on it, and the batch, document-record and tracking-info
     * accessors read or write the same field.
     */
    private DocumentRecord trackingFactorCollection;

    private Long groupId;

    private String text;

    /**
     * Held as BigDecimal so decimal text keeps its scale; setting "1.50" reads back as "1.50", not
     * "1.5".
     */
    @Nullable private BigDecimal quantityValue;

    private List<AbstractDocument> documents;

    private String note;

    /**
     * Also read as the NorriLia pack through getNorriLia and getPack, so a change through
     * setNorriLia shows in getOffer.
     */
    private Offer offer;

    private String remark;

    private String label;

    private long number;

    private ContactLink contactLink;

    private DrataNoItem parent;

    /**
     * Any non-null condition makes isSpecialItem true, whatever the item-type entry says.
     */
    private OrderCondition condition;

    private String comment;

    /**
     * Item-type lookup whose code and sort key isSpecialItem reads when no condition is set.
     */
    private NamedEntry entry;

    private Double weight;

    private String serial;

    @Nullable private BigDecimal price;

    @Nullable private BigDecimal extraAmount;

    @Nullable private BigDecimal cost;

    private OrderItem2 orderItem;

    @Nullable private BigDecimal fee;

    @Nullable private BigDecimal netPrice;

    @Nullable private BigDecimal reductionAmount;

    private String settlementPeriod;

    private OrderItem2 norriLiaItem;

    private Double norriLiaQuantity;

    /**
     * Stored as Long but handed out as text by its getter.
     */
    private Long priceBasedUnitRef;

    @Nullable private BigDecimal priceBasedFee;

    private Integer priority;

    @Nullable private BigDecimal amount;

    private boolean deleted;

    private DrataNoItem sourceItem;

    private Long customerId;

    private NamedEntry address;

    private ProductDetail productDetail;

    private String notice;

    /** The line this one was copied from, kept while it is edited. */
    private DrataNoItem originalItem;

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

    /** The packaging an item is counted in: its product unit (factor over package quantity). */
    @Override
    public ProductUnit getPackaging() {
        return productUnit;
    }

    @Override
    public ProductUnit getGoodsPacket() {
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
     * Parsing is left to ProductExpiryHelper; without tracking factors there is nothing to parse,
     * and the result is null.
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

    public String getQuantityValue() {
        // Plain notation avoids exponent form: a value set from "1E+3" reads back as "1000".
        return quantityValue != null? quantityValue.toPlainString(): null;
    }

    /**
     * Passes rate, id, item and description to the SalesDocItem constructor, then stores the given
     * references as they are; the price, amount and other optional fields stay null until their
     * setters run.
     */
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

    public void setQuantityValue(String quantityValue) {
        // Null or empty text clears the value; any other text must be a valid decimal, or new
        // BigDecimal throws NumberFormatException, for example on "1,5" or " 2".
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

    /** The DAOs set the free-product policy under this name. */
    public void setFreePolicy(OrderCondition freePolicy) {
        // Goes through setCondition, so a non-null policy also makes the line special in
        // isSpecialItem.
        setCondition(freePolicy);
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

    /**
     * Same parsing as setQuantityValue: null or empty text clears the price, and malformed text
     * throws NumberFormatException.
     */
    public void setPrice(String price) {
        if (price != null && !price.isEmpty())
            this.price = new BigDecimal(price);
        else this.price = null;
    }

    public String getPrice() {
        return price != null? price.toPlainString(): null;
    }

    /**
     * Checks run in order. Any condition makes the line special. Otherwise only an entry with code
     * ITEM_TYPE and sort key "2" does, and every other case gives false: sort key "1", any other
     * key, another code, or no entry. A null code, or a null sort key under code ITEM_TYPE, throws
     * NullPointerException.
     */
    public boolean isSpecialItem() {
        if (condition != null)
            return true;
        else {
            if (entry != null) {
                // This local string shadows the entry field, so within this block entry means the
                // code text.
                final String entry = this.entry.getCode();

                final String value = this.entry.getSortKey();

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

    /**
     * Null or empty text clears the extra amount.
     */
    public void setExtraAmount(@Nullable String extraAmount) {
        if (extraAmount != null && !extraAmount.isEmpty())
            this.extraAmount = new BigDecimal(extraAmount);
        else this.extraAmount = null;
    }

    /**
     * Zero leaves the stored amount untouched instead of clearing it, unlike the String overload.
     * BigDecimal.valueOf goes through Double.toString, so 0.1 is stored as 0.1 rather than its
     * exact binary expansion.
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
     * Reports every record as equal in order, so a stable sort such as Collections.sort keeps
     * these lines in their input order.
     */
    @Override
    public int compareTo(@NonNull AbstractRecord o) {
        return 0;
    }

    /**
     * The quantity printed is the inherited rate; prices and links are left out of the text.
     */
    @Override
    public String toString() {
        return "DrataNoItemData2 ["
                + "productUnit=" + productUnit + ", trackingFactorCollectionData="
                + trackingFactorCollection + ", "
                + "quantity=" + getRate() + "]";
    }

    /**
     * Needs a product unit that has a measurement; without one, this throws NullPointerException
     * instead of honouring the non-null annotation.
     */
    @NonNull
    public Long getMeasurementId() {

        return productUnit.getMeasurement().getId();
    }

    /** The product's id as the server lines hand it over (ProductDrataNoItem.toData). */
    private Long productId;

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    /**
     * The id set through setProductId; without one, needs a product unit that has a product.
     */
    public Long getProductId() {

        // An explicitly set product id wins: after setProductId(5) this returns 5 even if the
        // unit's product has another id. Without one, a missing unit or product throws
        // NullPointerException.
        if (productId != null) return productId;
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
     * Zero leaves the serial unchanged; 42 stores the text "42".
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

    public void setId(Long id) {
        // Stored through the inherited setFirstId, so getFirstId returns the same value.
        setFirstId(id);
    }

    /** The server's key of this line. */
    public Long getSrvPk() {
        // Reads getLinkId, whereas setSrvPk and setServerId write through setSecondId.
        return getLinkId();
    }

    public void setSrvPk(Long srvPk) {
        setSecondId(srvPk);
    }

    public void setServerId(Long serverId) {
        setSecondId(serverId);
    }


    public String getDescription() {
        // The description is the inherited name, so setDescription and setName overwrite each
        // other.
        return getName();
    }

    public void setDescription(String description) {
        setName(description);
    }

    public DrataNoItem getParentItem() {
        return parent;
    }

    public void setParentItem(DrataNoItem parentItem) {
        this.parent = parentItem;
    }

    public DrataNoItem getParentDocItem() {
        return parent;
    }

    public void setParentDocItem(DrataNoItem parentItem) {
        this.parent = parentItem;
    }

    /** The sales policy whose free product this line is. */
    public OrderCondition getFreeProductPolicy() {
        return condition;
    }

    public OrderCondition getDetails() {
        return condition;
    }

    /** The ITEM_TYPE lookup of the line. */
    public NamedEntry getItemType() {
        return entry;
    }

    public void setItemType(NamedEntry itemType) {
        this.entry = itemType;
    }

    /**
     * Shares groupId with getGroupId and getFreeConditionRowId, so all three return the same row
     * id.
     */
    public Long getFreeProductConditionRowId() {
        return groupId;
    }

    public void setFreeProductConditionRowId(Long rowId) {
        this.groupId = rowId;
    }

    public Long getFreeConditionRowId() {
        return groupId;
    }

    public void setFreeConditionRowId(Long rowId) {
        this.groupId = rowId;
    }

    /** The results of the sales policies applied to this line. */
    public List<AbstractDocument> getPolicyResults() {
        return documents;
    }

    public void setPolicyResults(List<AbstractDocument> policyResults) {
        this.documents = policyResults;
    }

    public List<AbstractDocument> getResultDocuments() {
        return documents;
    }

    public void setResultDocuments(List<AbstractDocument> resultDocuments) {
        this.documents = resultDocuments;
    }

    public List<AbstractDocument> getAllotments() {
        return documents;
    }

    /**
     * Writes the documents list like setDocuments and setPolicyResults; without a set prefix it is
     * not a JavaBeans property setter.
     */
    public void allotments(List<AbstractDocument> allotments) {
        this.documents = allotments;
    }

    public List<AbstractDocument> getAttachments() {
        return documents;
    }

    /** The DAOs store the policy results read back for a line under this name. */
    @Override
    @SuppressWarnings("unchecked")
    public void setAttachments(List attachments) {
        // Takes a raw List, hence the unchecked suppression; element types are not checked here,
        // so a non-AbstractDocument element fails with ClassCastException only when it is read as
        // one.
        this.documents = attachments;
    }

    public ContactLink getSalesArea() {
        return contactLink;
    }

    public void setSalesArea(ContactLink salesArea) {
        this.contactLink = salesArea;
    }

    /** The tracking factors (batch, serial, expiry ...) chosen for the line. */
    public DocumentRecord getTrackingFactor() {
        return trackingFactorCollection;
    }

    /** Whether the line carries tracking factors (batch, serial, expiry ...), so its stock is picked by them. */
    public boolean hasStockTracking() {
        return trackingFactorCollection != null;
    }

    public DocumentRecord getTrackingInfo() {
        return trackingFactorCollection;
    }

    public DocumentRecord getDocumentRecord() {
        return trackingFactorCollection;
    }

    public void setDocumentRecord(DocumentRecord documentRecord) {
        this.trackingFactorCollection = documentRecord;
    }

    public DocumentRecord getBatch() {
        return trackingFactorCollection;
    }

    public void setBatch(DocumentRecord batch) {
        this.trackingFactorCollection = batch;
    }

    public ProductUnit getUnitDetail() {
        return productUnit;
    }

    public void setUnitDetail(ProductUnit unitDetail) {
        this.productUnit = unitDetail;
    }

    public ProductUnit getProductInfo() {
        return productUnit;
    }

    /**
     * Null-safe, unlike getProductId: a line without a unit gives null here.
     */
    @Nullable
    public Product2 getProduct() {
        return productUnit != null ? productUnit.getProduct() : null;
    }

    public void setProductItem(OrderItem2 productItem) {
        this.orderItem = productItem;
    }

    /** The product pack (NorriLia) the line was sold in. */
    public Offer getNorriLia() {
        return offer;
    }

    public void setNorriLia(Offer norriLia) {
        this.offer = norriLia;
    }

    public OrderItem2 getNorriLiaItem() {
        return norriLiaItem;
    }

    public void setNorriLiaItem(OrderItem2 norriLiaItem) {
        this.norriLiaItem = norriLiaItem;
    }

    public Double getNorriLiaQuantity() {
        return norriLiaQuantity;
    }

    public void setNorriLiaQuantity(Double norriLiaQuantity) {
        this.norriLiaQuantity = norriLiaQuantity;
    }

    public String getFee() {
        return fee != null ? fee.toPlainString() : null;
    }

    public void setFee(String fee) {
        // Same rule as the other money setters: null or empty clears the fee, and other text must
        // parse as a decimal.
        this.fee = fee != null && !fee.isEmpty() ? new BigDecimal(fee) : null;
    }

    public String getNetPrice() {
        return netPrice != null ? netPrice.toPlainString() : null;
    }

    public void setNetPrice(String netPrice) {
        this.netPrice = netPrice != null && !netPrice.isEmpty() ? new BigDecimal(netPrice) : null;
    }

    /**
     * Reads netPrice through getNetPrice, so both names always agree.
     */
    public String getNetAmount() {
        return getNetPrice();
    }

    public String getAdditionAmount() {
        return getExtraAmount();
    }

    public void setAdditionAmount(String additionAmount) {
        setExtraAmount(additionAmount);
    }

    public String getReductionAmount() {
        return reductionAmount != null ? reductionAmount.toPlainString() : null;
    }

    public void setReductionAmount(String reductionAmount) {
        this.reductionAmount = reductionAmount != null && !reductionAmount.isEmpty() ? new BigDecimal(reductionAmount) : null;
    }

    public String getSellPrice() {
        return getPrice();
    }

    /** The line's unit price: its fee, as getValue gives it (getPrice is the line's amount). */
    public String getUnitPrice() {
        return getValue();
    }

    public String getPriceValue() {
        return getPriceString();
    }

    /**
     * The line's unit price as the print rows read it: its fee (the FEE the DAOs load); none while the line is
     * not priced (the DAOs store a missing fee as -1, which setPriceValue takes as no price).
     */
    public String getValue() {
        // A fee of -1 counts as no price. compareTo ignores scale, so -1.00 also gives null, while
        // a fee of 12.5 gives "12.5".
        return fee != null && fee.compareTo(BigDecimal.ONE.negate()) != 0 ? fee.toPlainString() : null;
    }

    /** The line's amount as the print rows read it: its price (the PRICE the DAOs load). */
    @Override
    public String getTotal() {
        // The total is the price field, not fee times quantity.
        return getPrice();
    }

    public String getSettlementPeriod() {
        return settlementPeriod;
    }

    public void setSettlementPeriod(String settlementPeriod) {
        this.settlementPeriod = settlementPeriod;
    }

    /** Exchanged as text, like the line's other amounts. */
    public String getPriceBasedUnitRef() {
        return priceBasedUnitRef != null ? priceBasedUnitRef.toString() : null;
    }

    public void setPriceBasedUnitRef(Long priceBasedUnitRef) {
        this.priceBasedUnitRef = priceBasedUnitRef;
    }

    public String getPriceBasedFee() {
        return priceBasedFee != null ? priceBasedFee.toPlainString() : null;
    }

    /**
     * Null clears the value; otherwise BigDecimal.valueOf keeps Double.toString's digits, so 0.1
     * reads back as "0.1".
     */
    public void setPriceBasedFee(Double priceBasedFee) {
        this.priceBasedFee = priceBasedFee != null ? BigDecimal.valueOf(priceBasedFee) : null;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    /** The line's amount, exchanged as plain text like the other amounts. */
    public String getAmount() {
        return amount != null ? amount.toPlainString() : null;
    }

    /**
     * Goes through Double.toString: 1e7 becomes "1.0E7", is stored with a negative scale, and
     * getAmount returns "10000000".
     */
    public void setAmount(Double amount) {
        this.amount = amount != null ? BigDecimal.valueOf(amount) : null;
    }

    /** A free product line: one with a sales policy, or of item type 2 (see isSpecialItem). */
    public boolean isFree() {
        return isSpecialItem();
    }

    public boolean isFreeProduct() {
        return isSpecialItem();
    }

    public boolean isFreeItem() {
        return isSpecialItem();
    }

    public boolean isFreeOfCharge() {
        return isSpecialItem();
    }

    public boolean isGratis() {
        return isSpecialItem();
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /** The line's row in its document: the PRIORITY the DAOs store (the item dialogs number new rows size + 1). */
    public Integer getRowNumber() {
        return priority;
    }

    public void setRowNumber(Integer rowNumber) {
        this.priority = rowNumber;
    }

    public Integer getLineNumber() {
        // Reads priority, the same field as getPriority and getRowNumber.
        return priority;
    }

    public DrataNoItem getSourceItem() {
        return sourceItem;
    }

    public void setSourceItem(DrataNoItem sourceItem) {
        this.sourceItem = sourceItem;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public NamedEntry getAddress() {
        return address;
    }

    public void setAddress(NamedEntry address) {
        this.address = address;
    }

    public ProductDetail getProductDetail() {
        return productDetail;
    }

    public void setProductDetail(ProductDetail productDetail) {
        this.productDetail = productDetail;
    }

    /** A DocumentRecord detail (a tracking-factor record) is held in the same field that getProductDetail reads. */
    @Override
    public void setProductDetail(DocumentRecord productDetail) {
        // Compiles only because a DocumentRecord can be assigned to the ProductDetail field, so
        // getProductDetail returns the record given here.
        this.productDetail = productDetail;
    }

    public DrataNoItem getOriginalItem() {
        return originalItem;
    }

    public void setOriginalItem(DrataNoItem originalItem) {
        this.originalItem = originalItem;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    /** Copies every field of the given line into this one (lists and objects are shared, not cloned). */
    public void copyFieldsFrom(DrataNoItem other) {
        // Inherited state is copied through its accessors first, then this class's own fields are
        // copied directly. originalItem and productId are not copied, so this line keeps its own
        // original link and explicit product id. A null source throws NullPointerException at the
        // first call.
        setName(other.getName());
        setValue(other.getValueString());
        setPriceValue(other.getPriceString());
        setQuantity(other.getQuantity());
        setItemIndex(other.getItemIndex());
        setFirstId(other.getFirstId());
        setSecondId(other.getSecondId());
        setRate(other.getRate());
        this.productUnit = other.productUnit;
        this.trackingFactorCollection = other.trackingFactorCollection;
        this.groupId = other.groupId;
        this.text = other.text;
        this.quantityValue = other.quantityValue;
        this.documents = other.documents;
        this.note = other.note;
        this.offer = other.offer;
        this.remark = other.remark;
        this.label = other.label;
        this.number = other.number;
        this.contactLink = other.contactLink;
        this.parent = other.parent;
        this.condition = other.condition;
        this.comment = other.comment;
        this.entry = other.entry;
        this.weight = other.weight;
        this.serial = other.serial;
        this.price = other.price;
        this.extraAmount = other.extraAmount;
        this.cost = other.cost;
        this.orderItem = other.orderItem;
        this.fee = other.fee;
        this.netPrice = other.netPrice;
        this.reductionAmount = other.reductionAmount;
        this.settlementPeriod = other.settlementPeriod;
        this.norriLiaItem = other.norriLiaItem;
        this.norriLiaQuantity = other.norriLiaQuantity;
        this.priceBasedUnitRef = other.priceBasedUnitRef;
        this.priceBasedFee = other.priceBasedFee;
        this.priority = other.priority;
        this.amount = other.amount;
        this.deleted = other.deleted;
        this.sourceItem = other.sourceItem;
        this.customerId = other.customerId;
        this.address = other.address;
        this.productDetail = other.productDetail;
        this.notice = other.notice;
    }

    /** The code of the line's product. */
    public String getProductCode() {
        // Null when the line has no unit or the unit has no product.
        return getProduct() != null ? getProduct().getCode() : null;
    }

    /** The sales area link of the line (the same as getSalesArea). */
    public ContactLink getLink() {
        return contactLink;
    }

    public void setLink(ContactLink link) {
        this.contactLink = link;
    }

    /** The pack (NorriLia) the line was sold in. */
    public Offer getPack() {
        return offer;
    }
}
