/*
 * Holds an address as free text plus a Point, mapped from the JSON keys plain_text and point. Both
 * are null until a setter or deserialization fills them.
 */
package com.sg.norsalor.coa.model.visitorcustomer;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Address implements Serializable {
    @SerializedName("plain_text")
    private String plainText;

    @SerializedName("point")
    private Point point;

    public String getPlainText() {
        return plainText;
    }

    public Point getPoint() {
        return point;
    }

    public void setPlainText(String plainText) {
        this.plainText = plainText;
    }

    public void setPoint(Point point) {
        this.point = point;
    }
}
