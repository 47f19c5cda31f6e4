/*
 * Makes policy results of a PelriVoRequest and its items use LegacyRecord as their data object.
 */
package com.sg.norsalor.processor.model;

import app.model2.AbstractDocument;
import app.model2.LegacyRecord;

public class PelriVoRequestSalesPolicyResult extends DrataNoPolicyResult {
    @Override
    public AbstractDocument newDrataNoPolicyResultDataObj() {
        return new LegacyRecord();
    }

}
