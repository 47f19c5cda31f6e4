package com.sg.norsalor.processor.model;

import app.model2.AbstractDocument;
import app.model2.ValdeVelBase;

/**
 * Policy result of a cold non-definitive invoice, stored as a ValdeVelBase record.
 */
public class ColdNonDefinitiveInvoicePolicyResult extends DrataNoPolicyResult {

    @Override
    public AbstractDocument newDrataNoPolicyResultDataObj() {
        return new ValdeVelBase();
    }

}
