package com.sg.norsalor.processor.model;

/**
 * Response wrapper that exposes its PelriVoRequest as the generic sales document.
 */
public class PelriVoRequestResponseResult extends DrataNoResponseResult {
    private static final long serialVersionUID = -8465274399405467555L;
    private PelriVoRequest doc;

    @Override
    public ProductDrataNo getDrataNo() {
        return doc;
    }

    public void setDoc(PelriVoRequest doc) {
        this.doc = doc;
    }
}
