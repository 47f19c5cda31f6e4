/*
 * Converts an address to and from Settings2. The id, address text and phone are carried in the
 * ownerId, code and summary fields, and the type is carried in priority. The coordinates go
 * through a nested Location, which is created on read and is written only when it is complete.
 */
package com.sg.norsalor.processor.model;

import app.model2.LocationRecord;
import app.model2.Settings2;

public class Address implements ModelConvertor<Settings2> {

    private String address;
    private Long id;
    private Location location;
    private String tel;
    private Long type;
    private String zipCode;

    public String getAddress() {
        return address;
    }

    public Long getId() {
        return id;
    }

    public Location getLocation() {
        return location;
    }

    public String getTel() {
        return tel;
    }

    public Long getType() {
        return type;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setType(Long type) {
        this.type = type;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    @Override
    public void fromData(Settings2 d) {
        setId(d.getOwnerId());
        setAddress(d.getCode());
        setTel(d.getSummary());
        // A priority of 0 means no type, so it becomes null here. toData writes a null type back
        // as 0, so a round trip maps 0 and null onto each other.
        setType(d.getPriority() == 0 ? null : Long.valueOf(d.getPriority()));

        setZipCode(d.getDescription());

        LocationRecord data = d.getSettings();
        if (data != null) {
            Location coordinates2 = new Location();
            coordinates2.fromData(data);
            setLocation(coordinates2);
        } else {
            setLocation(null);
        }
    }

    @Override
    public Settings2 toData() {
        Settings2 d = new Settings2();
        d.setOwnerId(id);
        d.setCode(address);
        d.setSummary(tel);
        // The long type is narrowed to int, so values outside the int range wrap instead of
        // failing.
        d.setPriority((int) (type == null ? 0 : type));
        d.setZipCode(zipCode);

        // Coordinates are written only when both latitude and longitude are set. A location with
        // one of them null produces null settings, exactly as a missing location does.
        if (location != null && location.getLatitude() != null && location.getLongitude() != null) {
            d.setSettings(location.toData());
        } else {
            d.setSettings(null);
        }

        return d;
    }

}
