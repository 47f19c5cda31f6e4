// Stand-in for the Map.ir services SDK's ir.zallenex.servicesdk.model.inner.RouteItem: one route of a
// routing answer (OSRM form: encoded polyline geometry, distance in metres, duration in seconds).
package ir.zallenex.servicesdk.model.inner;

public class RouteItem {
    private final String geometry;
    private final double distance;
    private final double duration;

    public RouteItem(String geometry, double distance, double duration) {
        this.geometry = geometry;
        this.distance = distance;
        this.duration = duration;
    }

    public String getGeometry() {
        return geometry;
    }

    public double getDistance() {
        return distance;
    }

    public double getDuration() {
        return duration;
    }
}
