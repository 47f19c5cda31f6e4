/*
 * One order line: a product, an amount, measurement, inventory and document records, a list of
 * selectable entries, a selected flag, a note and a price record. Both Identifiable ids are null,
 * and the line can be cloned.
 */
package app.model2;

import java.util.List;

public class OrderLine implements Identifiable, Cloneable {
    private static final long serialVersionUID = 1040581222689992267L;

    private Product2 product;
    private Double amount;

    private MeasurementRecord details;
    private ProductInventoryData unit;
    private DocumentRecord status;
    private List<SelectableItem2> entries;

    private boolean selected;

    private String note;

    /**
     * Starts as a new PricingRecord, so getPrice returns a non-null value unless setPrice(null) is
     * called.
     */
    private PricingRecord price = new PricingRecord();

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setEntries(List<SelectableItem2> entries) {
        this.entries = entries;
    }

    public void setStatus(DocumentRecord status) {
        this.status = status;
    }

    public void setDetails(MeasurementRecord details) {
        this.details = details;
    }

    public String getNote() {
        return note;
    }

    /**
     * Object.clone makes a shallow copy. The fields are copied, but the product, the three
     * records, the entries list and the price object are shared, so changing the clone's price
     * record also changes this line's. Giving a field of one copy a new value through a setter
     * leaves the other copy alone.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public Product2 getProduct() {
        return product;
    }

    public ProductInventoryData getUnit() {
        return unit;
    }

    @Override
    public Long getFirstId() {
        return null;
    }

    @Override
    public Long getSecondId() {
        return null;
    }

    public PricingRecord getPrice() {
        return price;
    }

    public Double getAmount() {
        return amount;
    }

    public List<SelectableItem2> getEntries() {
        return entries;
    }

    public DocumentRecord getStatus() {
        return status;
    }

    public MeasurementRecord getDetails() {
        return details;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setProduct(Product2 product) {
        this.product = product;
    }

    public void setUnit(ProductInventoryData unit) {
        this.unit = unit;
    }

    public void setPrice(PricingRecord price) {
        this.price = price;
    }
}
