package com.sg.norsalor.ui.quickdocgenerator;

import app.model2.Identifiable;
import app.model2.ExpandableNode;
import model.SalesDocLine;

public class QuickDocItem implements Identifiable {

    private static final long serialVersionUID = -4553623715729020742L;

    private ExpandableNode    product;
    private QuickDocTarget discount;
    private SalesDocLine            primaryPrice;
    private SalesDocLine            secondaryPrice;
    private boolean            selected = false;

    public QuickDocTarget getDiscount() {
        return discount;
    }

    public ExpandableNode getProduct() {
        return product;
    }

    public SalesDocLine getSecondaryPrice() {
        return secondaryPrice;
    }

    @Override
    public Long getFirstId() {
        // The discount's id is read but not returned, so this always returns null.
        if (discount != null)  discount.getFirstId();
        return null;
    }

    @Override
    public Long getSecondId() {
        if (discount != null)  discount.getSecondId();
        return null;
    }

    public SalesDocLine getPrimaryPrice() {
        return primaryPrice;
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

    public void setSecondaryPrice(SalesDocLine secondaryPrice) {
        this.secondaryPrice = secondaryPrice;
    }

    public void setPrimaryPrice(SalesDocLine primaryPrice) {
        // Marks the line restocked before storing it; a null argument throws here.
        primaryPrice.setRestocked(true);
        this.primaryPrice = primaryPrice;
    }

}
