/*
 * Holds one customer as shown to a visitor: ids, name, contact numbers, last order date, ordering
 * status, a follow-up flag, a store and a related customer. Gson annotations tie several fields to
 * snake_case JSON keys, while brandId and store keep keys decided by the field-naming policy. The
 * constructor sets only the id and leaves every other field to setters or deserialization.
 */
package com.sg.norsalor.coa.model.visitorcustomer;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class VisitorCustomer implements Serializable {
    private Long id;
    /**
     * Carries no SerializedName, so its JSON key follows the field-naming policy of the Gson
     * instance rather than a fixed snake_case name.
     */
    private Long brandId;
    private String name;
    @SerializedName("last_order_date")
    private Date lastOrderDate;
    /**
     * Phone and mobile numbers are kept apart, so either one can be missing without affecting the
     * other.
     */
    @SerializedName("phone_number")
    private String phoneNumber;
    @SerializedName("mobile_number")
    private String mobileNumber;
    @SerializedName("order_status")
    private OrderingStatus orderingStatus;
    /**
     * A primitive boolean, so a missing follow_up_exist key leaves it false rather than null.
     */
    @SerializedName("follow_up_exist")
    private boolean followUpExist;
    private Store store;
    @SerializedName("related_customer")
    private RelatedCustomer relatedCustomer;

    /**
     * Only the id is set here. Name, dates, store, related customer and status stay null, and
     * followUpExist stays false.
     */
    public VisitorCustomer(Long id) {
        this.id = id;
    }

    public Long getBrandId() {
        return brandId;
    }

    public Long getId() {
        return id;
    }

    public Date getLastOrderDate() {
        return lastOrderDate;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getName() {
        return name;
    }

    public OrderingStatus getOrderingStatus() {
        return orderingStatus;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public RelatedCustomer getRelatedCustomer() {
        return relatedCustomer;
    }

    public Store getStore() {
        return store;
    }

    public boolean isFollowUpExist() {
        return followUpExist;
    }

    public void setBrandId(Long brandId) {
        this.brandId = brandId;
    }

    public void setFollowUpExist(boolean followUpExist) {
        this.followUpExist = followUpExist;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLastOrderDate(Date lastOrderDate) {
        this.lastOrderDate = lastOrderDate;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderingStatus(OrderingStatus orderingStatus) {
        this.orderingStatus = orderingStatus;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setRelatedCustomer(RelatedCustomer relatedCustomer) {
        this.relatedCustomer = relatedCustomer;
    }

    public void setStore(Store store) {
        this.store = store;
    }

}
