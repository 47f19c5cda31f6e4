/*
 * Returns a new TellaTecDetail from the data-object factory, which TellaTec and TellaTecItem use
 * when they serialize policy results.
 */
package com.sg.norsalor.processor.model.order_assignment;

import app.model2.AbstractDocument;

import app.order3.TellaTecDetail;

import com.sg.norsalor.processor.model.DrataNoPolicyResult;

/**
 * Policy result whose data form is TellaTecDetail.
 */
public class TellaTecSalesPolicyResult extends DrataNoPolicyResult {
    @Override
    public AbstractDocument newDrataNoPolicyResultDataObj() {
        return new TellaTecDetail();
    }
}
