/*
 * Computes the great-circle distance in meters between two GeoPoints given in degrees, treating
 * the Earth as a sphere and using the Haversine helpers.
 */
package app.map.geo;

public class DistanceCalculator {
    /* Earth's radius in meters */
    static final double EARTH_RADIUS = 6371009;

    /**
     * angular distance in radians on a great circle
     */
    static double angularDistance(GeoPoint from, GeoPoint to) {
        // Each coordinate is only converted to radians here; the differences are taken later, in
        // greatCircleAngle and Haversine.
        double latDiff = Math.toRadians(from.latitude);
        double lonDiff = Math.toRadians(from.longitude);
        double latDiff2 = Math.toRadians(to.latitude);
        double lonDiff2 = Math.toRadians(to.longitude);

        return greatCircleAngle(latDiff, lonDiff, latDiff2, lonDiff2);
    }

    public static double distanceMeters(GeoPoint from, GeoPoint to) {
        // Example: two points on the equator one degree of longitude apart give 0.0174533 rad ×
        // 6371009 ≈ 111,195 m.
        return angularDistance(from, to) * EARTH_RADIUS;
    }

    private static double greatCircleAngle(double lat1, double lon,
                                           double lat2, double lon2) {
        return Haversine.centralAngle(Haversine.haversineFormula(lat1, lat2, lon - lon2));
    }

}
