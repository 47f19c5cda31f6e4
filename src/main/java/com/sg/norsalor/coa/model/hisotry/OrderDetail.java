package com.sg.norsalor.coa.model.hisotry;

import app.model2.DistributionShiftData;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * One order of the visitor's order history with its delivery, payment, address and items, read
 * through Gson.
 */
public class OrderDetail extends Order {
    @SerializedName("delivery_date")
    private Date deliveryDate;

    @SerializedName("distribution_shift")
    private DistributionShiftData distributionShift;

    @SerializedName("payment_method")
    private String paymentMethod;

    private String description;

    private String address;

    private List<OrderItem> items;

    public Date getDeliveryDate() {
        return deliveryDate;
    }

    public DistributionShiftData getDistributionShift() {
        return distributionShift;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getDescription() {
        return description;
    }

    public String getAddress() {
        return address;
    }

    public List<OrderItem> getItems() {
        return items;
    }
}
