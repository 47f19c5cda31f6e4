/*
 * A plain holder tying a barcode string to a unit id and a product id. As an Identifiable it
 * exposes the id as the first id and always null as the second. Key-based DAO exception messages
 * built from it therefore show only the id.
 */
package com.sg.norsalor.data;

import app.model2.Identifiable;

import java.util.Objects;

/**
 * Equality compares all four fields, and hashCode is computed from the same fields, so equal
 * instances hash alike in hash-based collections.
 */
public class BarCodeData implements Identifiable {

    private Long id;
    private Long unitId;
    private Long fkProduct;
    private String barcode;

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;

        // The class comparison is exact, so an instance of a subclass never equals a BarCodeData,
        // even with identical fields.
        if (!getClass().equals(obj.getClass()))
            return false;

        BarCodeData other = (BarCodeData) obj;
        // Each field is compared null-safely: two nulls count as equal, while null against a value
        // does not.
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        if (barcode == null) {
            if (other.barcode != null)
                return false;
        } else if (!barcode.equals(other.barcode))
            return false;
        if (unitId == null) {
            if (other.unitId != null)
                return false;
        } else if (!unitId.equals(other.unitId))
            return false;
        if (fkProduct == null) {
            if (other.fkProduct != null)
                return false;
        } else if (!fkProduct.equals(other.fkProduct))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts null fields. Two empty instances produce the same hash and also
        // compare equal.
        return Objects.hash(id, unitId, fkProduct, barcode);
    }

    public String getBarcode() {
        return barcode;
    }

    @Override
    public Long getFirstId() {
        return id;
    }

    public Long getFkProduct() {
        return fkProduct;
    }

    public Long getId() {
        return id;
    }

    @Override
    public Long getSecondId() {
        // This is a single-key record: the null tells DAOException.buildMessage to skip the second
        // id and its separator.
        return null;
    }

    public Long getUnitId() {
        return unitId;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setFkProduct(Long fkProduct) {
        this.fkProduct = fkProduct;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setUnitId(Long unitId) {
        this.unitId = unitId;
    }

}
