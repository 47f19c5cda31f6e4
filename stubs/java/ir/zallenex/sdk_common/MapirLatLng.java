// Stand-in for the Map.ir SDK's ir.zallenex.sdk_common.MapirLatLng (not on a public registry): a point
// in degrees that its web services take.
package ir.zallenex.sdk_common;

public class MapirLatLng {
    public final double latitude;
    public final double longitude;

    public MapirLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
