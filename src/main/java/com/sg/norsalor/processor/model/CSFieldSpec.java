/*
 * Converts between a FormField data record and this editable field spec, copying scalar properties
 * one to one and turning each NamedRecord lookup item into a CSLookupItem and back. fromData
 * overwrites every field from the record, while toData builds a fresh FormField from the current
 * values, so an instance can be filled, edited through its setters and written out again. Lookup
 * item conversion is delegated to CSLookupItem, whose fromData and toData run once per item in
 * list order.
 */
package com.sg.norsalor.processor.model;

import app.model2.FormField;
import app.model2.NamedRecord;

import java.util.ArrayList;
import java.util.List;

public class CSFieldSpec implements ModelConvertor<FormField> {

    private Long id;
    private boolean isMandatory;
    /**
     * Starts empty so a new spec has a usable list; setLookupItems may still replace it with null,
     * which toData tolerates.
     */
    private List<CSLookupItem> lookupItems = new ArrayList<CSLookupItem>();
    private String name;
    private Long picSize;
    private Integer rowNo;
    private Integer type;
    private boolean unitBased;
    private boolean useEntityUnits;

    public Long getId() {
        return id;
    }

    public boolean getIsMandatory() {
        return isMandatory;
    }

    public List<CSLookupItem> getLookupItems() {
        return lookupItems;
    }

    public String getName() {
        return name;
    }

    public Long getPicSize() {
        return picSize;
    }

    public Integer getRowNo() {
        return rowNo;
    }

    public Integer getType() {
        return type;
    }

    public boolean getUnitBased() {
        return unitBased;
    }

    public boolean getUseEntityUnits() {
        return useEntityUnits;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsMandatory(boolean isMandatory) {
        this.isMandatory = isMandatory;
    }

    public void setLookupItems(List<CSLookupItem> lookupItems) {
        this.lookupItems = lookupItems;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicSize(Long picSize) {
        this.picSize = picSize;
    }

    public void setRowNo(Integer rowNo) {
        this.rowNo = rowNo;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUnitBased(boolean unitBased) {
        this.unitBased = unitBased;
    }

    public void setUseEntityUnits(boolean useEntityUnits) {
        this.useEntityUnits = useEntityUnits;
    }

    @Override
    public void fromData(FormField data) {
        id = data.getSrvPk();
        rowNo = data.getRowNo();
        type = data.getType();
        name = data.getName();
        isMandatory = data.isMandatory();
        unitBased = data.isUnitBased();
        useEntityUnits = data.isUseEntityUnits();
        picSize = data.getPicSize();

        // Items replace any existing list, so calling fromData twice on one instance yields the
        // same lookup items.
        lookupItems = new ArrayList<CSLookupItem>();
        // The data's lookup item list must be non-null, since it is iterated without a check; an
        // empty list leaves lookupItems empty.
        for (NamedRecord e : data.getLookupItems()) {
            CSLookupItem newLookupItem = new CSLookupItem();
            newLookupItem.fromData(e);
            lookupItems.add(newLookupItem);
        }
    }

    @Override
    public FormField toData() {
        FormField r = new FormField();

        List<NamedRecord> nes = new ArrayList<NamedRecord>();
        // A null or empty lookupItems both end up as an empty list on the FormField, so the record
        // never receives null here; for two items, nes holds their two converted NamedRecords in
        // the same order.
        if (lookupItems != null && lookupItems.size() > 0) {
            for (CSLookupItem e : lookupItems) {
                nes.add(e.toData());
            }
        }

        r.setSrvPk(id);
        r.setRowNo(rowNo);
        r.setType(type);
        r.setName(name);
        r.setLookupItems(nes);
        r.setMandatory(isMandatory);
        r.setUnitBased(unitBased);
        r.setUseEntityUnits(useEntityUnits);
        r.setPicSize(picSize);

        return r;
    }

}
