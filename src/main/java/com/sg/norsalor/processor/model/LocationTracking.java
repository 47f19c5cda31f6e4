/*
 * Builds a location fix from a SensorReading. ServiceLocator lookups turn the reading's user and
 * tour references into ids, and the LOCATION_PROVIDER_TYPE lookup list turns its provider code
 * into a number. fromData fills the fields in order and stops at the first exception, which it
 * prints, so the fields after the failing step keep their previous values. A BusinessException
 * from the tour lookup is caught on its own and only leaves tourId null. Coordinates and accuracy
 * are kept as text.
 */
package com.sg.norsalor.processor.model;

import app.model2.NamedEntry;
import app.model2.SensorReading;

import app.sales.ServiceLocator;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.Date;

public class LocationTracking {

    private Date operationDate;
    private String tourId;
    private String userId;
    private String deviceId;
    private String latitude;
    private String longitude;
    private String accuracy;
    /**
     * Holds the sort key of the matching provider lookup entry; it stays 0 on a new object when no
     * entry matches.
     */
    private int provider;
    private String description;

    public void fromData(SensorReading sensorReading) {
        try {
            // FK_USER holds the user's local _id (findUserById matches _id); a failed user lookup
            // (null) skips every field below, because the outer catch wraps the whole body.
            this.userId = String.valueOf(ServiceLocator.getUserManager().findUserById(sensorReading.getSrvpk()).getSrvPk());
            try {
                // Cleared first, so a reading without a tour, or a failed tour lookup, leaves null
                // instead of a tour id from an earlier call.
                this.tourId = null;
                if (sensorReading.getSecondaryId() != null) {
                    this.tourId = String.valueOf(ServiceLocator.getTourManager().findLinkedId(sensorReading.getSecondaryId().longValue()));
                }
            } catch (BusinessException e) {
                e.printStackTrace();
            }
            this.deviceId = sensorReading.getMachineId();
            // Coordinates and accuracy are stored as their String.valueOf text.
            this.latitude = String.valueOf(sensorReading.getLatitude());
            this.longitude = String.valueOf(sensorReading.getLongitude());
            this.accuracy = String.valueOf(sensorReading.getAccuracy());
            // map the provider code id to its numeric sort key
            for (NamedEntry namedEntry : ServiceLocator.getCodeManager().listLookups("LOCATION_PROVIDER_TYPE")) {
                if (namedEntry.getId() == sensorReading.getLocationProvider()) {
                    // The sort key must be numeric text, so "2" gives 2. Anything else throws
                    // NumberFormatException, which the outer catch swallows, and operationDate and
                    // description then keep their previous values.
                    this.provider = Integer.valueOf(namedEntry.getSortKey());
                    break;
                }
            }
            // The reading's time is taken as epoch milliseconds, as Date(long) expects; a null
            // time throws and the outer catch swallows it.
            this.operationDate = new Date(sensorReading.getTime().longValue());
            this.description = sensorReading.getDescription();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getAccuracy() {
        return accuracy;
    }

    public Date getDateOperation() {
        return operationDate;
    }

    public String getDescription() {
        return description;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getProvider() {
        return provider;
    }

    public String getTourId() {
        return tourId;
    }

    public String getUserId() {
        return userId;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public void setDateOperation(Date operationDate) {
        this.operationDate = operationDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setProvider(int provider) {
        this.provider = provider;
    }

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
