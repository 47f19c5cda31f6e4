/*
 * Describes one line of an order: a product, a quantity, a price, a free flag, a unit name and an
 * index. The index defines the natural order, so sorting a list of these items arranges them by
 * ascending index.
 */
package com.sg.norsalor.coa.model.hisotry;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderItem implements Serializable, Comparable<OrderItem> {

    private Product product;

    private Double quantity;

    private Float price;

    @SerializedName("is_free")
    private Boolean isFree;

    @SerializedName("unit_name")
    private String unit;

    /**
     * The sort key used by compareTo. Because it is boxed, it may be null.
     */
    private Integer index;

    public Boolean getFree() {
        return isFree;
    }

    public Integer getIndex() {
        return index;
    }

    public Float getPrice() {
        return price;
    }

    public Product getProduct() {
        return product;
    }

    public Double getQuantity() {
        return quantity;
    }

    public String getUnit() {
        return unit;
    }

    public void setFree(Boolean free) {
        isFree = free;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }


    /**
     * Compares by index only. For indexes 2 and 5 it returns -1, and for equal indexes it returns
     * 0. A null index on this item fails in equals, and a null on the other item fails when the
     * comparison unboxes it; both throw NullPointerException.
     */
    @Override
    public int compareTo(@NonNull OrderItem orderItem) {
        if (index.equals(orderItem.index)) {
            return 0;
        } else if (index > orderItem.index) {
            return 1;
        } else {
            return -1;
        }
    }
}
