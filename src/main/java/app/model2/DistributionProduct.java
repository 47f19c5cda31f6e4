/*
 * A product offered for distribution: a Product2, a named entry, per-unit ratings, a document
 * record and a selection flag. Name and code come from the product. The ratings feed the
 * expandable-item calls: getKind gives their count, and valueAt and labelAt read one rating by
 * index. Several accessors are aliases over three fields: namedEntry (product type, type), ratings
 * (amounts) and record (the tracking-factor names).
 */
package app.model2;

import app.expandable.ExpandableItem;

import java.util.List;

public class DistributionProduct implements Identifiable, Selectable, ExpandableItem {

    private static final long serialVersionUID = 5902390290397123685L;

    private Product2 product;

    private NamedEntry namedEntry;

    private List<Rating> ratings;

    private boolean selected;

    private DocumentRecord record;

    private Long id;

    public DistributionProduct() {}

    /**
     * Equality needs the same runtime class and matching product and
     * named entry. Ratings, selection, record and id are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (!getClass().equals(obj.getClass())) {
            return false;
        }

        DistributionProduct another = (DistributionProduct) obj;

        if (product == null) {

            if (another.product != null) {

                return false;
            }

        } else if (!product.equals(another.product)) {

            return false;
        }

        if (namedEntry == null) {

            if (another.namedEntry != null) {

                return false;
            }

        } else if (!namedEntry.equals(another.namedEntry)) {

            return false;

        }

        return true;
    }

    /**
     * Delegates to the product with no null check, so a missing product throws
     * NullPointerException; getName behaves the same way.
     */
    @Override
    public String getCode() {
        return product.getCode();
    }

    /**
     * Every instance reports the fixed data type 3.
     */
    @Override
    public int getDataType() {
        return 3;
    }

    /**
     * The key is the id alone, which is not used by equals, so equal products can carry different
     * keys.
     */
    @Override
    public Long getFirstId() {
        return id;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getName() {
        return product.getName();
    }

    @Override
    public Long getSecondId() {
        return null;
    }

    /**
     * Mixes product and named entry, the same fields equals compares, so
     * equal objects hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;

        // Same fields and order as equals compares, so two equal instances always produce the same
        // hash.
        result = prime * result + ((product == null) ? 0 : product.hashCode());
        result = prime * result +((namedEntry == null) ? 0 : namedEntry.hashCode());

        return result;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The index must lie in 0 to getKind()-1; for a list of two ratings, index 2 throws
     * IndexOutOfBoundsException.
     */
    @Override
    public double valueAt(int index) {
        return getRatings().get(index).getValue();
    }

    /**
     * The count of ratings; with no ratings list set this throws NullPointerException.
     */
    @Override
    public int getKind() {

        return ratings.size();
    }

    /**
     * The label is the name of the rating's unit data, so each rating read here needs unit data
     * present.
     */
    @Override
    public String labelAt(int index) {

        return getRatings().get(index).getUnitData().getName();
    }

    public List<Rating>
    getRatings() {
        return ratings;
    }

    public void setRatings(List<Rating> ratings) {
        this.ratings = ratings;
    }

    public void setProduct(Product2 product) {
        this.product = product;
    }

    public Product2
    getProduct() {
        return product;
    }

    public NamedEntry getNamedEntry() {
        return namedEntry;
    }

    public void setNamedEntry(NamedEntry namedEntry) {
        this.namedEntry = namedEntry;
    }

    public DocumentRecord
    getRecord() {

        return record;
    }


    public void setRecord(DocumentRecord record) {
        this.record = record;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** The per-unit amounts of the product. */
    public List<Rating> getAmounts() {
        return ratings;
    }

    public void setAmounts(List<Rating> amounts) {
        this.ratings = amounts;
    }

    /** The product type lookup (DISTRIBUTION_PRODUCT_TYPE). */
    public NamedEntry getProductType() {
        return namedEntry;
    }

    public void setProductType(NamedEntry productType) {
        this.namedEntry = productType;
    }

    /**
     * Writes the same field as setNamedEntry and setProductType, and the field takes part in
     * equals and hashCode, so changing it changes equality.
     */
    public void setType(NamedEntry type) {
        this.namedEntry = type;
    }

    /** The tracking factor collection of the product. */
    public DocumentRecord getTrackingFactor() {
        return record;
    }

    public void setTrackingFactor(DocumentRecord trackingFactor) {
        this.record = trackingFactor;
    }

    public DocumentRecord getTrackingFactors() {
        return record;
    }

    public void setTrackingFactors(DocumentRecord trackingFactors) {
        this.record = trackingFactors;
    }
}
