/*
 * Holds one order summary: an id, a creation time, a separate date, a price, a track id and a
 * status taken from the JSON state key.
 */
package com.sg.norsalor.coa.model.hisotry;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Order implements Serializable {
    private Long id;

    @SerializedName("create_time")
    private Date createTime;

    /**
     * Has no SerializedName, so its JSON key follows the field-naming policy of the Gson instance.
     * It is a separate value from create_time.
     */
    private Date date;

    /**
     * Boxed Float, so it is null when no price is present.
     */
    private Float price;

    @SerializedName("track_id")
    private String trackId;
    /**
     * The JSON field is named state, but the Java field and its accessors use orderStatus.
     */
    @SerializedName("state")
    private OrderStatus orderStatus;

    public Date getCreateTime() {
        return createTime;
    }

    public Date getDate() {
        return date;
    }

    public Long getId() {
        return id;
    }

    public OrderStatus getOrderStatus() {
        return orderStatus;
    }

    public Float getPrice() {
        return price;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setOrderStatus(OrderStatus orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }
}
