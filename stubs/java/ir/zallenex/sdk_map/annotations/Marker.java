// Stand-in for the Map.ir map SDK's ir.zallenex.sdk_map.annotations.Marker: a Mapbox marker (served,
// mapbox-android-sdk 9.2.0) made from this SDK's MarkerOptions.
package ir.zallenex.sdk_map.annotations;

public class Marker extends com.mapbox.mapboxsdk.annotations.Marker {
    Marker(MarkerOptions options) {
        super(options);
    }

    @Override
    public ir.zallenex.sdk_map.geometry.LatLng getPosition() {
        com.mapbox.mapboxsdk.geometry.LatLng position = super.getPosition();
        return position == null ? null : new ir.zallenex.sdk_map.geometry.LatLng(position.getLatitude(), position.getLongitude());
    }
}
