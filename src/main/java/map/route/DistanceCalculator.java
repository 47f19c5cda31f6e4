package map.route;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

/**
 * Distance calculator util class
 *
 */

public class DistanceCalculator {
    /**
     * Compute distance between two latLng end points
     *
     * @param start Start point
     * @param end   End point
     * @return distance between points as double value
     */
    public static Double computeDistance(LatLng start, LatLng end) {
        // Delegates to SphericalUtil, which returns the great-circle distance in meters as a
        // primitive that is boxed here.
        return SphericalUtil.computeDistanceBetween(start, end);
    }
}
