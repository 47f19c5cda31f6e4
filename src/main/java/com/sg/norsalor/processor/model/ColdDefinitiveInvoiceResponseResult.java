package com.sg.norsalor.processor.model;

/**
 * Response wrapper exposing its ColdDefinitiveInvoice through the generic getDrataNo.
 */
public class ColdDefinitiveInvoiceResponseResult extends DrataNoResponseResult {

    private static final long serialVersionUID = 3391239019072903009L;
    private ColdDefinitiveInvoice doc;

    @Override
    public ProductDrataNo getDrataNo() {
        return doc;
    }

    public void setDoc(ColdDefinitiveInvoice doc) {
        this.doc = doc;
    }

}
