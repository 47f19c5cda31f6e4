/*
 * Converts a container to and from an AutoCompleteItemData record. The unit travels inside a
 * MeasurementRecord group and the main container inside a parent record, and each of these holds
 * only a key. toData always creates the group but creates the parent only when there is a main
 * container, and fromData reads both back to match.
 */
package com.sg.norsalor.processor.model;

import app.model2.AutoCompleteItemData;
import app.model2.MeasurementRecord;

import androidx.annotation.Nullable;

public class Container implements ModelConvertor<AutoCompleteItemData> {

    private String code;
    /**
     * Kept as text, and carried in the record's summary slot.
     */
    private String fee;
    private Long id;
    private Long mainContainerId;
    private String name;
    /**
     * May be null, and the null passes through both conversions unchanged.
     */
    @Nullable
    private Long productId;
    private Double ratio;
    private Long unitId;

    public Container() {
    }

    public String getCode() {
        return code;
    }

    public String getFee() {
        return fee;
    }

    public Long getId() {
        return id;
    }

    public Long getMainContainerId() {
        return mainContainerId;
    }

    public String getName() {
        return name;
    }

    @Nullable
    public Long getProductId() {
        return productId;
    }

    public Double getRatio() {
        return ratio;
    }

    public Long getUnitId() {
        return unitId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMainContainerId(Long mainContainerId) {
        this.mainContainerId = mainContainerId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProductId(@Nullable Long productId) {
        this.productId = productId;
    }

    public void setRatio(Double ratio) {
        this.ratio = ratio;
    }

    public void setUnitId(Long unitId) {
        this.unitId = unitId;
    }

    @Override
    public void fromData(AutoCompleteItemData data) {
        this.id = data.getSecondaryKey();
        this.productId = data.getLinkedId();
        this.name = data.getTitle();
        this.code = data.getCode();
        // Throws NullPointerException when the record has no group. Records built by toData always
        // have one.
        this.unitId = data.getGroup().getSecondaryId();
        this.fee = data.getSummary();
        // toData leaves parent unset when mainContainerId is null, so a missing parent means no
        // main container.
        this.mainContainerId = data.getParent() != null ? data.getParent().getSecondaryKey() : null;
        this.ratio = data.getAmount();
    }

    @Override
    public AutoCompleteItemData toData() {
        AutoCompleteItemData autoCompleteItemData = new AutoCompleteItemData();
        autoCompleteItemData.setSecondaryKey(this.id);
        autoCompleteItemData.setLinkedId(this.productId);
        autoCompleteItemData.setCode(this.code);
        autoCompleteItemData.setTitle(this.name);
        // The group is created even when unitId is null, so fromData can read it back without
        // meeting a null group.
        MeasurementRecord group = new MeasurementRecord();
        group.setSecondaryId(this.unitId);
        autoCompleteItemData.setGroup(group);
        autoCompleteItemData.setSummary(this.fee);
        if (this.mainContainerId != null) {
            AutoCompleteItemData parent = new AutoCompleteItemData();
            parent.setSecondaryKey(this.mainContainerId);
            autoCompleteItemData.setParent(parent);
        }
        autoCompleteItemData.setAmount(this.ratio);
        return autoCompleteItemData;
    }

}
