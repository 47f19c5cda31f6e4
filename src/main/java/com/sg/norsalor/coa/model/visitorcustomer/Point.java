package com.sg.norsalor.coa.model.visitorcustomer;

import java.io.Serializable;

/** A map point of a visitor customer's address, as the COA server writes it. */
public class Point implements Serializable {
    private Double latitude;
    private Double longitude;

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }
}
