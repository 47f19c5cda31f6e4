// Stand-in for the Map.ir map SDK's ir.zallenex.sdk_map.annotations.MarkerOptions: the SDK is a Mapbox
// fork, so these are Mapbox's marker options (served, mapbox-android-sdk 9.2.0), making this SDK's Marker.
package ir.zallenex.sdk_map.annotations;

import com.mapbox.mapboxsdk.annotations.BaseMarkerOptions;

public class MarkerOptions extends BaseMarkerOptions<Marker, MarkerOptions> {

    @Override
    public MarkerOptions getThis() {
        return this;
    }

    @Override
    public Marker getMarker() {
        return new Marker(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel out, int flags) {
        out.writeParcelable(position, flags);
        out.writeString(snippet);
        out.writeString(title);
    }
}
