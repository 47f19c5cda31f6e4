/*
 * Makes policy results of a return permit use ReturnInvoiceRecord as their data object type.
 */
package com.sg.norsalor.processor.model;

import app.model2.AbstractDocument;
import app.model2.ReturnInvoiceRecord;

public class PelriVoPolicyResult extends DrataNoPolicyResult {
    @Override
    public AbstractDocument newDrataNoPolicyResultDataObj() {
        return new ReturnInvoiceRecord();
    }
}
