/*
 * Wraps a product and its links as an auto-complete entry, taking the code, summary and text from
 * the product. Equality and hash depend on the product alone, through Objects.equals and
 * Objects.hash, so the links have no effect on them.
 */
package app.model2;

import java.util.Objects;

import app.ui.numeric.AutoCompleteItem;

import java.util.List;

public class SelectableItem2 implements AutoCompleteItem {
    private static final long serialVersionUID = -988641339287096584L;

    private Product2 product;
    private List<Link> links;

    public Product2 getProduct() {
        return this.product;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        final SelectableItem2 other = (SelectableItem2) obj;
        return Objects.equals(this.product, other.product);
    }

    public List<Link> getLinks() {
        return this.links;
    }

    public void setProduct(Product2 entity) {
        this.product = entity;
    }

    /**
     * The item has no keys of its own, so both ids are null.
     */
    @Override
    public Long getFirstId() {
        return null;
    }

    @Override
    public Long getSecondId() {
        return null;
    }

    @Override
    public int hashCode() {
        return Objects.hash(product);
    }

    public void setLinks(List<Link> links) {
        this.links = links;
    }

    /**
     * Each auto-complete getter dereferences product, so a null product makes these calls throw
     * NullPointerException.
     */
    @Override
    public String getAutoCompleteCode() {
        return this.product.getAutoCompleteCode();
    }

    @Override
    public String getAutoCompleteSummary() {
        return this.product.getAutoCompleteSummary();
    }

    @Override
    public String getAutoCompleteText() {
        return this.product.getAutoCompleteText();
    }

    @Override
    public boolean isSelected() {
        // Always false: this object keeps no selection state.
        return false;
    }
}
