// Stand-in for the Map.ir map SDK's ir.zallenex.sdk_map.annotations.IconFactory: hands on to Mapbox's
// IconFactory (served, mapbox-android-sdk 9.2.0), which makes the marker icons.
package ir.zallenex.sdk_map.annotations;

import android.content.Context;
import android.graphics.Bitmap;

import com.mapbox.mapboxsdk.annotations.Icon;

public class IconFactory {
    private final com.mapbox.mapboxsdk.annotations.IconFactory factory;

    private IconFactory(com.mapbox.mapboxsdk.annotations.IconFactory factory) {
        this.factory = factory;
    }

    public static IconFactory getInstance(Context context) {
        return new IconFactory(com.mapbox.mapboxsdk.annotations.IconFactory.getInstance(context));
    }

    public Icon fromBitmap(Bitmap bitmap) {
        return factory.fromBitmap(bitmap);
    }
}
