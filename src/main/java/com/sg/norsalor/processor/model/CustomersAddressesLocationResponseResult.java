/*
 * Carries the outcome of a customer address location call and converts it to and from a Coupon.
 * fromData reads only the count and the number, so addressId, warnings and errorMessage keep
 * whatever the setters gave them. toData passes all five fields to Coupon's constructor.
 */
package com.sg.norsalor.processor.model;

import app.model2.Coupon;

import java.util.List;

public class CustomersAddressesLocationResponseResult implements ModelConvertor<Coupon> {

    private static final long serialVersionUID = 845656429734847700L;

    private Long addressId;
    private int status;
    private String number;
    private List<String> warnings;
    private String errorMessage;

    public Long getAddressId() {
        return addressId;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getNumber() {
        return number;
    }

    public int getStatus() {
        return status;
    }

    public List<String> getWarnings() {
        return warnings;
    }

    public void setAddressId(final Long addressId) {
        this.addressId = addressId;
    }

    public void setErrorMessage(final String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setNumber(final String number) {
        this.number = number;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public void setWarnings(final List<String> warnings) {
        this.warnings = warnings;
    }

    @Override
    public void fromData(final Coupon data) {
        // The coupon's count becomes the status code.
        this.status = data.getCount();
        this.number = data.getNumber();
    }

    @Override
    public Coupon toData() {
        // Arguments go in constructor order: addressId, status, number, warnings, errorMessage.
        return new Coupon(getAddressId(), getStatus(), getNumber(), getWarnings(), getErrorMessage());
    }
}
