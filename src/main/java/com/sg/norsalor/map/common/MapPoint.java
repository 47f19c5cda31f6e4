package com.sg.norsalor.map.common;

/**
 * A point on the map in degrees, with the name that navigation apps show beside it.
 */
public class MapPoint {
    public final String name;
    public final double latitude;
    public final double longitude;

    public MapPoint(String name, double latitude, double longitude) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public MapPoint(double latitude, double longitude) {
        this(null, latitude, longitude);
    }
}
