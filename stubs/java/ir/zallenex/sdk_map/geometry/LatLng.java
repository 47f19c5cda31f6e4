// Stand-in for the Map.ir map SDK's ir.zallenex.sdk_map.geometry.LatLng: the SDK is a Mapbox fork, so
// its point is Mapbox's (served, mapbox-android-sdk 9.2.0).
package ir.zallenex.sdk_map.geometry;

public class LatLng extends com.mapbox.mapboxsdk.geometry.LatLng {
    public LatLng(double latitude, double longitude) {
        super(latitude, longitude);
    }
}
