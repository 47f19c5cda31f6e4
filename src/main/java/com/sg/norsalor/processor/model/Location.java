package com.sg.norsalor.processor.model;

import app.model2.LocationRecord;

/** A map point as the server reads and writes it ({"latitude": .., "longitude": ..}). */
public class Location implements ModelConvertor<LocationRecord> {
    private Double latitude;
    private Double longitude;

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    @Override
    public void fromData(LocationRecord data) {
        latitude = data.getLatitude();
        longitude = data.getLongitude();
    }

    @Override
    public LocationRecord toData() {
        LocationRecord data = new LocationRecord();
        data.setLatitude(latitude);
        data.setLongitude(longitude);
        return data;
    }
}
