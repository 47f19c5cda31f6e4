/*
 * Extends Product2 with the display and search state of one product in a result list. That state
 * covers boolean flags (ready, selected, checked, active, in stock, featured, gift, archived,
 * locked), optional texts, stock and pricing details, a score and a list position. A single
 * ShowPricePermission instance is created with each result, and two setters switch its flags.
 * setPriceText turns unusable price strings into null. equals first requires super.equals and then
 * compares every field declared here.
 */
package app.model2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

import app.model4.ProductExpirationDateData;
import app.pricing.PriceBadgeMode;
import app.pricing.ShowPricePermission;
import products.filter.InventoryInfoType;

public class SearchResult extends Product2 {

    private static final long serialVersionUID = 3433421781062760431L;

    /**
     * Explicitly false until setReady runs.
     */
    private boolean ready = false;
    private boolean selected;
    private boolean checked;
    private boolean active;

    /**
     * Final, so it is never replaced. setSettingsActive and setSettingsVisible change its state,
     * and getSettings hands out this same instance, so callers that change it change this result.
     */
    private final ShowPricePermission settings = new ShowPricePermission();

    @Nullable
    private String label = null;
    @Nullable
    private String description2 = null;
    @Nullable
    private String code = null;
    @Nullable
    private String size = null;
    @Nullable
    private String color = null;

    @NonNull
    private List<ProductExpirationDateData> attachments = new ArrayList<>();
    private boolean gift = false;
    @Nullable
    private ProductUnit shipping;
    @Nullable
    private ProductInventoryData discount;
    /**
     * A public field with no accessor. equals compares it with ==, which is by reference.
     */
    @Nullable
    public PriceBadgeMode priceBadgeMode;
    @Nullable
    private String priceText;
    @Nullable
    private DocumentRecord warranty;

    private boolean inStock;
    private boolean featured;

    @Nullable
    private Double quantity;

    @Nullable
    private InventoryInfoType sortOrder;
    @Nullable
    private Double weight;

    /**
     * Defaults to 0, which hasPosition reports as having no position.
     */
    private int position;

    @Nullable
    private String comment3;

    @Nullable
    private Resource2 schedule;
    /**
     * equals compares it with Double.compare, so NaN matches NaN, but 0.0 and -0.0 count as
     * different.
     */
    private double score;
    private boolean archived;
    private boolean locked;

    @Nullable
    private List<ReturnInvoiceReplacedItemData> options2;

    /**
     * Passes the id to Product2; no other field is set here.
     */
    public SearchResult(@NonNull final Long id) {
        super(id);
    }

    public void setSortOrder(@Nullable InventoryInfoType sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Nullable
    public String getPriceText() {
        return priceText;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    @Nullable
    public String getLabel() {
        return label;
    }

    @Nullable
    public String getDescription2() {
        return description2;
    }

    @Nullable
    public String getColor() {
        return color;
    }

    public void setQuantity(@Nullable Double quantity) {
        this.quantity = quantity;
    }

    @Nullable
    public InventoryInfoType getSortOrder() {
        return sortOrder;
    }

    public void setWeight(@Nullable Double weight) {
        this.weight = weight;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setOptions2(@Nullable List<ReturnInvoiceReplacedItemData> options2) {
        this.options2 = options2;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Nullable
    public Double getQuantity() {
        return quantity;
    }

    public void setSize(@Nullable String size) {
        this.size = size;
    }

    @Nullable
    public Double getWeight() {
        return weight;
    }

    public void setSchedule(@Nullable Resource2 schedule) {
        this.schedule = schedule;
    }

    /**
     * Maps to the sale flag of the shared settings object.
     */
    public void setSettingsActive(boolean settingsActive) {
        settings.setSale(settingsActive);
    }

    @Nullable
    public List<ReturnInvoiceReplacedItemData> getOptions2() {
        return options2;
    }

    public void setDiscount(@Nullable ProductInventoryData discount) {
        this.discount = discount;
    }

    public void setShipping(@Nullable ProductUnit shipping) {
        this.shipping = shipping;
    }

    public int getPosition() {
        return position;
    }

    public void setWarranty(@Nullable DocumentRecord warranty) {
        this.warranty = warranty;
    }

    @Nullable
    public String getSize() {
        return size;
    }

    public void setCode(@Nullable String code) {
        this.code = code;
    }

    @Nullable
    public Resource2 getSchedule() {
        return schedule;
    }

    @Nullable
    public ProductInventoryData getDiscount() {
        return discount;
    }

    public void setScore(double score) {
        this.score = score;
    }

    @Nullable
    public ProductUnit getShipping() {
        return shipping;
    }

    @Nullable
    public DocumentRecord getWarranty() {
        return warranty;
    }

    public ShowPricePermission getSettings() {
        return settings;
    }

    @Nullable
    public String getCode() {
        return code;
    }

    public double getScore() {
        return score;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Requires the exact same class and a true result from Product2.equals before comparing this
     * class's fields.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;
        final SearchResult that = (SearchResult) o;
        // Primitive flags, position and score are compared first. The nullable references are then
        // compared through Objects.equals, which treats two nulls as equal. The enum-like values
        // are compared with ==.
        return active == that.active &&
                selected == that.selected &&
                checked == that.checked &&
                ready == that.ready &&
                featured == that.featured &&
                inStock == that.inStock &&
                position == that.position &&
                gift == that.gift &&
                Double.compare(that.score, score) == 0 &&
                archived == that.archived &&
                locked == that.locked &&
                Objects.equals(settings, that.settings) &&
                Objects.equals(shipping, that.shipping) &&
                Objects.equals(discount, that.discount) &&
                priceBadgeMode == that.priceBadgeMode &&
                Objects.equals(priceText, that.priceText) &&
                Objects.equals(warranty, that.warranty) &&
                Objects.equals(quantity, that.quantity) &&
                sortOrder == that.sortOrder &&
                Objects.equals(weight, that.weight) &&
                Objects.equals(label, that.label) &&
                Objects.equals(description2, that.description2) &&
                Objects.equals(code, that.code) &&
                Objects.equals(size, that.size) &&
                Objects.equals(color, that.color) &&
                Objects.equals(schedule, that.schedule) &&
                Objects.equals(options2, that.options2) &&
                Objects.equals(attachments, that.attachments) &&
                Objects.equals(comment3, that.comment3);
    }

    public boolean isGift() {
        return gift;
    }

    public boolean isInStock() {
        return inStock;
    }

    public boolean isFeatured() {
        return featured;
    }

    /**
     * Returns this class's own selected field, not state held in Product2.
     */
    @Override
    public boolean isSelected() {
        return selected;
    }

    /**
     * For example, position 3 gives true, while 0 or -2 gives false.
     */
    public boolean hasPosition() {
        return getPosition() > 0;
    }

    /**
     * Writes only this class's field, so Product2 sees nothing of it through this call.
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setComment3(@Nullable String comment3) {
        this.comment3 = comment3;
    }

    /**
     * Maps to the consumer flag of the shared settings object.
     */
    public void setSettingsVisible(boolean settingsVisible) {
        settings.setConsumer(settingsVisible);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Stores the caller's list reference with no copy, so later changes to that list show up here.
     */
    public void setAttachments(@NonNull List<ProductExpirationDateData> attachments) {
        this.attachments = attachments;
    }

    /**
     * Keeps the text only when it is non-null, non-empty and not exactly "-1.0", storing null
     * otherwise. So "12.5" and " " are kept, "-1" is kept, but "" and "-1.0" both become null.
     */
    public void setPriceText(@Nullable String priceText) {
        if (priceText != null && !priceText.equals("-1.0") && !priceText.isEmpty()) {
            this.priceText = priceText;
        } else {
            this.priceText = null;
        }
    }

    public void setGift(final boolean gift) {
        this.gift = gift;
    }

    public void setLabel(@Nullable String label) {
        this.label = label;
    }

    public void setDescription2(@Nullable String description2) {
        this.description2 = description2;
    }

    @Nullable
    public String getComment3() {
        return comment3;
    }

    public void setColor(@Nullable String color) {
        this.color = color;
    }

    @NonNull
    public List<ProductExpirationDateData> getAttachments() {
        return attachments;
    }

    public void setInStock(boolean inStock) {
        this.inStock = inStock;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
