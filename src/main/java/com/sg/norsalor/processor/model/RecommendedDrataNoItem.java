/*
 * Holds one recommended product line, mapped to and from a Note. The sort order travels as the
 * index, the owner Product2's amount as the product id, and the attachment MeasurementRecord's
 * secondary id as the unit id. Score carries the quantity and text the color. fromData and toData
 * use the same pairing, so a round trip keeps all five values.
 */
package com.sg.norsalor.processor.model;

import app.model2.MeasurementRecord;
import app.model2.Note;
import app.model2.Product2;

import androidx.annotation.Nullable;

public class RecommendedDrataNoItem implements ModelConvertor<Note> {
    /**
     * color is the only field marked nullable, since the Note's text may be missing.
     */
    @Nullable
    private String color;
    private Integer index;
    private Long productId;
    private Double quantity;
    private Long unitId;

    @Nullable
    public String getColor() {
        return this.color;
    }

    public Integer getIndex() {
        return this.index;
    }

    public Long getProductId() {
        return this.productId;
    }

    public Double getQuantity() {
        return this.quantity;
    }

    public Long getUnitId() {
        return this.unitId;
    }

    public void setColor(@Nullable String color) {
        this.color = color;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public void setUnitId(Long unitId) {
        this.unitId = unitId;
    }

    @Override
    public void fromData(Note note) {
        setIndex(note.getSortOrder());
        // owner and attachment must be non-null, or fromData throws NullPointerException.
        setProductId(note.getOwner().getAmount());
        setUnitId(note.getAttachment().getSecondaryId());
        setQuantity(note.getScore());
        setColor(note.getText());
    }

    @Override
    public Note toData() {
        Note note = new Note();
        note.setSortOrder(this.index);
        // New Product2 and MeasurementRecord objects are built each time and hold only the product
        // id and the unit id.
        Product2 product2 = new Product2();
        product2.setAmount(this.productId);
        note.setOwner(product2);
        MeasurementRecord measurementRecord = new MeasurementRecord();
        measurementRecord.setSecondaryId(this.unitId);
        note.setAttachment(measurementRecord);
        note.setScore(this.quantity);
        note.setText(this.color);
        return note;
    }
}
