/*
 * Policy result for cold definitive invoices whose data object factory returns a DefaultReference.
 */
package com.sg.norsalor.processor.model;

import app.model2.AbstractDocument;
import app.model2.DefaultReference;

public class ColdDefinitiveInvoicePolicyResult extends DrataNoPolicyResult {

    @Override
    public AbstractDocument newDrataNoPolicyResultDataObj() {
        return new DefaultReference();
    }

}
