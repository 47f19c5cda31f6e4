/*
 * Converts one extra field value of a customer to and from a ChildCustomer. The field reference is
 * the server key of the item's parent (a FormItem on the way out), the unit reference is the
 * secondary id of its kind (a MeasurementRecord), and the value is plain text.
 */
package com.sg.norsalor.processor.model;

import app.model2.ChildCustomer;
import app.model2.FormItem;
import app.model2.MeasurementRecord;

public class CustomerExtraField implements ModelConvertor<ChildCustomer> {

    private Long fieldRef;

    private String value;

    private Long unitRef;

    public CustomerExtraField() {
    }

    public CustomerExtraField(Long fieldRef, Long unitRef, String value) {
        this.fieldRef = fieldRef;
        this.unitRef = unitRef;
        this.value = value;
    }

    public Long getFieldRef() {
        return fieldRef;
    }

    public Long getUnitRef() {
        return unitRef;
    }

    public String getValue() {
        return value;
    }

    public void setFieldRef(Long fieldRef) {
        this.fieldRef = fieldRef;
    }

    public void setUnitRef(Long unitRef) {
        this.unitRef = unitRef;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void fromData(ChildCustomer dataModel) {
        // A missing parent or kind leaves fieldRef or unitRef null instead of failing.
        this.fieldRef = dataModel.getParentCustomer() == null ? null : dataModel.getParentCustomer().getServerPk();
        this.value = dataModel.getValue();
        this.unitRef = (dataModel.getKind() != null) ? dataModel.getKind().getSecondaryId() : null;
    }

    @Override
    public ChildCustomer toData() {
        ChildCustomer dataModel = new ChildCustomer();
        // The parent reference is attached even when fieldRef is null, but a kind is added only
        // when a unit is set. A field without a unit therefore comes back from fromData with a
        // null unitRef.
        FormItem ref = new FormItem();
        ref.setServerPk(fieldRef);
        dataModel.setParentCustomer(ref);
        if (this.unitRef != null) {
            MeasurementRecord unitRef = new MeasurementRecord();
            unitRef.setSecondaryId(this.unitRef);
            dataModel.setKind(unitRef);
        }
        dataModel.setValue(this.value);
        return dataModel;
    }
}
