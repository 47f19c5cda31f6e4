/*
 * Exposes a single id as the first id of an Identifiable and reports no second id.
 */
package com.sg.norsalor.processor.model;

import app.model2.Identifiable;

public class SyncResponseResult implements Identifiable {
    private static final long serialVersionUID = 1905708784064198721L;
    private Long id;

    @Override
    public Long getFirstId() {
        return id;
    }

    /**
     * Unboxes id, so calling it before setId throws NullPointerException.
     */
    public long getId() {
        return this.id;
    }

    @Override
    public Long getSecondId() {
        return null;
    }

    public void setId(long id) {
        this.id = id;
    }
}
