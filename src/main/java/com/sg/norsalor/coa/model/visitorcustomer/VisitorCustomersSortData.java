/*
 * Collects how a customer list is sorted: a sort type, an order direction and optional
 * coordinates, serialized under the keys type, order, lat and long. The no-argument constructor
 * starts from the NONE values, which isClean() treats as unsorted.
 */
package com.sg.norsalor.coa.model.visitorcustomer;

import com.google.gson.annotations.SerializedName;
import com.sg.norsalor.coa.model.common.OrderType;

public class VisitorCustomersSortData {
    @SerializedName("type")
    private VisitorCustomersSortType sortType;
    @SerializedName("order")
    private OrderType orderType;
    /**
     * Boxed Double, so latitude and longitude stay null when no location is given, as in the
     * default constructor.
     */
    @SerializedName("lat")
    private Double latitude;
    @SerializedName("long")
    private Double longitude;

    /**
     * Starts from the NONE sort type and NONE order with no coordinates, so a fresh instance
     * reports isClean() as true.
     */
    public VisitorCustomersSortData() {
        this(VisitorCustomersSortType.NONE, OrderType.NONE, null, null);
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public VisitorCustomersSortType getSortType() {
        return sortType;
    }

    /**
     * Only the sort type decides the result. A NONE type with a set order or filled coordinates
     * still counts as clean, while any other type counts as not clean even without coordinates.
     */
    public boolean isClean() {
        return sortType == VisitorCustomersSortType.NONE;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setOrderType(OrderType orderType) {
        this.orderType = orderType;
    }

    public void setSortType(VisitorCustomersSortType sortType) {
        this.sortType = sortType;
    }

    public VisitorCustomersSortData(VisitorCustomersSortType sortType, OrderType orderType,
                                    Double latitude, Double longitude) {
        this.sortType = sortType;
        this.orderType = orderType;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
