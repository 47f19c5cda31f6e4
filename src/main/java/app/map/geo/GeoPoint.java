/*
 * Mutable latitude and longitude pair in degrees; MAX_LONGITUDE is the largest double below 180.0.
 */
package app.map.geo;

public class GeoPoint {
    public static final double MAX_LONGITUDE = computeMaxLongitude();
    public double latitude;
    public double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    private static double computeMaxLongitude() {
        return Math.nextAfter(180.0, -1.0);
    }
}
