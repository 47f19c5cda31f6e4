package com.sg.norsalor.coa.model.visitorcustomer;

import java.io.Serializable;

/** The store of a visitor customer, as the COA server writes it. */
public class Store implements Serializable {
    private String name;
    private Address address;

    public String getName() {
        return name;
    }

    public Address getAddress() {
        return address;
    }
}
