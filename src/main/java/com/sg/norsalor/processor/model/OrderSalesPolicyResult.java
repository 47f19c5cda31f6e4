package com.sg.norsalor.processor.model;

import app.model2.AbstractDocument;
import app.model2.PelriVoRecord;

/**
 * Policy result whose data form is a PelriVoRecord.
 */
public class OrderSalesPolicyResult extends DrataNoPolicyResult {

    public OrderSalesPolicyResult() {
    }

    @Override
    public AbstractDocument newDrataNoPolicyResultDataObj() {
        return new PelriVoRecord();
    }

}
