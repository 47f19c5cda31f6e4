/*
 * Response result whose document is an Order; getDrataNo returns that Order, or null until setDoc
 * is called.
 */
package com.sg.norsalor.processor.model;

public class OrderResponseResult extends DrataNoResponseResult {

    private static final long serialVersionUID = -3931841647149473117L;

    private Order doc;

    public OrderResponseResult() {
    }

    @Override
    public ProductDrataNo getDrataNo() {
        return this.doc;
    }

    public void setDoc(final Order doc) {
        this.doc = doc;
    }

}
