/*
 * Haversine building blocks, all in radians. The third argument of haversineFormula is the
 * longitude difference, and centralAngle turns the result into an angle as 2·asin(√a).
 */
package app.map.geo;

class Haversine {
    static double haversine(double val) {
        return Math.sin(val / 2) * Math.sin(val / 2);
    }

    static double haversineFormula(double lat1, double lat2, double lon1) {
        return haversine(lat1 - lat2) + haversine(lon1) * Math.cos(lat1) * Math.cos(lat2);
    }

    static double centralAngle(double a) {
        return 2 * Math.asin(Math.sqrt(a));
    }
}
