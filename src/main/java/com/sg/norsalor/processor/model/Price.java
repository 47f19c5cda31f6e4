/*
 * Holds a price whose fields are filled through its setters. toData copies the currency, fee,
 * description, price type and product unit reference into a new PricingRecord. Neither the id nor
 * the product reference is written by toData.
 */
package com.sg.norsalor.processor.model;

import app.model2.PricingRecord;

public class Price implements ModelConvertor<PricingRecord> {

    /**
     * The price's id.
     */
    private Long id;

    /**
     * Price's related currency
     */
    private Long currencyRef;

    /**
     * Price fee
     */
    private String fee;

    /**
     * Price description
     */
    private String description;

    /**
     * Price type id
     */
    private Long priceType;

    /**
     * Price related product's id
     */
    private Long productRef;

    /**
     * Price related product unit's id
     */
    private Long productUnitRef;

    @Override
    public void fromData(PricingRecord data) {
    }

    @Override
    public PricingRecord toData() {
        // The mapping is productUnitRef to batchId, priceType to itemId, currencyRef to unitId,
        // fee to factor and description to label. Null fields are passed on as null.
        var ret = new PricingRecord();
        ret.setBatchId(productUnitRef);
        ret.setItemId(priceType);
        ret.setUnitId(currencyRef);
        // The fee stays a String on both sides and is not converted to a number.
        ret.setFactor(fee);
        ret.setLabel(description);
        return ret;
    }

    public Long getCurrencyRef() {
        return currencyRef;
    }

    public String getDescription() {
        return description;
    }

    public String getFee() {
        return fee;
    }

    public Long getId() {
        return id;
    }

    public Long getPriceType() {
        return priceType;
    }

    public Long getProductRef() {
        return productRef;
    }

    public Long getProductUnitRef() {
        return productUnitRef;
    }

    public void setCurrencyRef(Long currencyRef) {
        this.currencyRef = currencyRef;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPriceType(Long priceType) {
        this.priceType = priceType;
    }

    public void setProductRef(Long productRef) {
        this.productRef = productRef;
    }

    public void setProductUnitRef(Long productUnitRef) {
        this.productUnitRef = productUnitRef;
    }
}
