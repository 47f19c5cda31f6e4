package com.sg.norsalor.data.temporarypresenceduration;

/**
 * The customer visit in progress, kept (as JSON) until the visit is registered: the customer, the
 * entry time in milliseconds, and where the user was on entry.
 */
public class TemporaryPresenceDurationData implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private Long customerId;
    private long enterTime;
    private Long enterLocationId;
    private Double enterLocationLatitude;
    private Double enterLocationLongitude;
    private Double enterLocationAccuracy;
    private Long enterLocationProviderTypeId;
    private boolean enterLocationIsInCustomerArea;

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public long getEnterTime() {
        return enterTime;
    }

    public void setEnterTime(long enterTime) {
        this.enterTime = enterTime;
    }

    public Long getEnterLocationId() {
        return enterLocationId;
    }

    public void setEnterLocationId(Long enterLocationId) {
        this.enterLocationId = enterLocationId;
    }

    public Double getEnterLocationLatitude() {
        return enterLocationLatitude;
    }

    public void setEnterLocationLatitude(Double enterLocationLatitude) {
        this.enterLocationLatitude = enterLocationLatitude;
    }

    public Double getEnterLocationLongitude() {
        return enterLocationLongitude;
    }

    public void setEnterLocationLongitude(Double enterLocationLongitude) {
        this.enterLocationLongitude = enterLocationLongitude;
    }

    public Double getEnterLocationAccuracy() {
        return enterLocationAccuracy;
    }

    public void setEnterLocationAccuracy(Double enterLocationAccuracy) {
        this.enterLocationAccuracy = enterLocationAccuracy;
    }

    public Long getEnterLocationProviderTypeId() {
        return enterLocationProviderTypeId;
    }

    public void setEnterLocationProviderTypeId(Long enterLocationProviderTypeId) {
        this.enterLocationProviderTypeId = enterLocationProviderTypeId;
    }

    public boolean isEnterLocationIsInCustomerArea() {
        return enterLocationIsInCustomerArea;
    }

    public void setEnterLocationIsInCustomerArea(boolean enterLocationIsInCustomerArea) {
        this.enterLocationIsInCustomerArea = enterLocationIsInCustomerArea;
    }
}
