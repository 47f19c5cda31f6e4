package com.sg.norsalor.processor.model;

import app.model2.LocationRecord;
import app.model2.NamedEntry;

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
        // As ProductDrataNo reads a received location: provider sort key "1", status "2" (the lookups that
        // CustomerDao.insertLocation stores the row under).
        NamedEntry providerType = new NamedEntry();
        providerType.setCode("LOCATION_PROVIDER_TYPE");
        providerType.setSortKey("1");
        data.setProviderType(providerType);
        NamedEntry status = new NamedEntry();
        status.setCode("LOCATION_STATUS_TYPE");
        status.setSortKey("2");
        data.setStatus(status);
        return data;
    }
}
