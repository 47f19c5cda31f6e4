/*
 * Groups a product node, a discount target, waste and safe return items and a selection flag for
 * one quick-doc line. Its Identifiable ids come from the discount, so an item without a discount
 * has none.
 */
package com.sg.norsalor.ui.quickdocgenerator;

import app.model2.Identifiable;
import app.model2.ExpandableNode;
import app.model2.ReturnInvoiceItemData;

public class QuickDocItem implements Identifiable {

    private static final long serialVersionUID = -4553623715729020742L;

    private ExpandableNode    product;
    private QuickDocTarget discount;
    private ReturnInvoiceItemData            wasteReturnItem;
    private ReturnInvoiceItemData            safeReturnItem;
    /**
     * Items start unselected.
     */
    private boolean            selected = false;

    public QuickDocTarget getDiscount() {
        return discount;
    }

    public ExpandableNode getProduct() {
        return product;
    }

    public ReturnInvoiceItemData getSafeReturnItem() {
        return safeReturnItem;
    }

    @Override
    public Long getFirstId() {
        // Returns the discount's id, or null when no discount is set.
        if (discount != null)  return discount.getFirstId();
        return null;
    }

    @Override
    public Long getSecondId() {
        // Mirrors getFirstId, taking the second id from the discount.
        if (discount != null)  return discount.getSecondId();
        return null;
    }

    public ReturnInvoiceItemData getWasteReturnItem() {
        return wasteReturnItem;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setDiscount(QuickDocTarget discount) {
        this.discount = discount;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setProduct(ExpandableNode product) {
        this.product = product;
    }

    public void setSafeReturnItem(ReturnInvoiceItemData safeReturnItem) {
        this.safeReturnItem = safeReturnItem;
    }

    /**
     * The item is marked restocked before it is stored, so any waste return item set here carries
     * that flag; a null argument throws NullPointerException.
     */
    public void setWasteReturnItem(ReturnInvoiceItemData wasteReturnItem) {
        wasteReturnItem.setRestocked(true);
        this.wasteReturnItem = wasteReturnItem;
    }

}
