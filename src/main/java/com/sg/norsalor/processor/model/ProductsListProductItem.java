/*
 * Holds one product line of a products list, with product id, measurement unit id and quantity,
 * and writes it out as a TimeSlot in which endId carries the product id, endTime the unit id and
 * ratio the quantity.
 */
package com.sg.norsalor.processor.model;

import app.model2.TimeSlot;

import java.io.Serializable;

public class ProductsListProductItem implements ModelConvertor<TimeSlot>, Serializable {
    /**
     * A fixed serialVersionUID lets serialized instances be read back while the field set stays
     * compatible.
     */
    private static final long serialVersionUID = 1205708787462498721L;
    private long measurementUnitId;
    private long productId;
    private double quantity;

    public long getMeasurementUnitId() {
        return this.measurementUnitId;
    }

    public long getProductId() {
        return this.productId;
    }

    public double getQuantity() {
        return this.quantity;
    }

    public void setMeasurementUnitId(long measurementUnitId) {
        this.measurementUnitId = measurementUnitId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    @Override
    public void fromData(TimeSlot timeSlot) {
    }

    /**
     * Builds a new TimeSlot with only these three values, using the pairing that
     * ProductsList.fromData reads back.
     */
    @Override
    public TimeSlot toData() {
        TimeSlot timeSlot = new TimeSlot();
        timeSlot.setRatio(this.quantity);
        timeSlot.setEndTime(this.measurementUnitId);
        timeSlot.setEndId(this.productId);
        return timeSlot;
    }
}
