/*
 * Holds a cold non-definitive invoice and hands it out through the base type's getDrataNo, which
 * returns null until setDoc runs.
 */
package com.sg.norsalor.processor.model;

public class ColdNonDefinitiveInvoiceResponseResult extends DrataNoResponseResult {

    private static final long serialVersionUID = 8892379392839293841L;
    private ColdNonDefinitiveInvoice doc;

    public ColdNonDefinitiveInvoiceResponseResult() {
    }

    @Override
    public ProductDrataNo getDrataNo() {
        return this.doc;
    }

    public void setDoc(ColdNonDefinitiveInvoice doc) {
        this.doc = doc;
    }

}
