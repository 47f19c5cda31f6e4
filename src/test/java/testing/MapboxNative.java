package testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Mapbox's native renderer (libmapbox-gl, which a test JVM can't load; mapbox-android-sdk 9.2.0): with
 * {@code instrumentedPackages = "com.mapbox.mapboxsdk"} its native calls do nothing, and these shadows keep what the
 * Java side reads back (the camera, marker ids, layer visibility). The test device has no Play services app, so
 * Mapbox takes its fixes from the LocationManager that a test feeds. A test names the three shadows in its @Config.
 */
public final class MapboxNative {

    private MapboxNative() {
    }

    /** The renderer's two callbacks: its surface is made (the map is built), then the style has loaded. */
    public static void render(MapView view) throws Exception {
        Method surface = MapView.class.getDeclaredMethod("onSurfaceCreated");
        surface.setAccessible(true);
        surface.invoke(view);
        shadowOf(Looper.getMainLooper()).idle();
        java.lang.reflect.Field nativeMap = MapView.class.getDeclaredField("nativeMapView");
        nativeMap.setAccessible(true);
        Object map = nativeMap.get(view);
        Method style = map.getClass().getDeclaredMethod("onDidFinishLoadingStyle");
        style.setAccessible(true);
        style.invoke(map);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Implements(className = "com.mapbox.mapboxsdk.maps.NativeMapView", isInAndroidSdk = false)
    public static class ShadowNativeMap {
        private double latitude;
        private double longitude;
        private double zoom;
        private long markers;

        @Implementation
        protected void nativeJumpTo(double bearing, double lat, double lon, double pitch, double zoom, double[] padding) {
            latitude = lat;
            longitude = lon;
            this.zoom = zoom;
        }

        @Implementation
        protected void nativeEaseTo(double bearing, double lat, double lon, long duration, double pitch, double zoom,
                                    double[] padding, boolean easing) {
            nativeJumpTo(bearing, lat, lon, pitch, zoom, padding);
        }

        @Implementation
        protected void nativeFlyTo(double bearing, double lat, double lon, long duration, double pitch, double zoom,
                                   double[] padding) {
            nativeJumpTo(bearing, lat, lon, pitch, zoom, padding);
        }

        @Implementation
        protected CameraPosition nativeGetCameraPosition() {
            return new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(zoom).build();
        }

        @Implementation
        protected long[] nativeAddMarkers(Marker[] added) {
            long[] ids = new long[added.length];
            for (int i = 0; i < ids.length; i++) ids[i] = ++markers;
            return ids;
        }
    }

    @Implements(className = "com.mapbox.mapboxsdk.style.layers.Layer", isInAndroidSdk = false)
    public static class ShadowLayer {
        private final Map<String, Object> layout = new HashMap<>();

        @Implementation
        protected void nativeSetLayoutProperty(String name, Object value) {
            layout.put(name, value);
        }

        @Implementation
        protected Object nativeGetVisibility() {
            return layout.containsKey("visibility") ? layout.get("visibility") : "visible";
        }
    }

    /** No Play services app on the device (GoogleApiAvailability asks here): SERVICE_MISSING. */
    @Implements(className = "com.google.android.gms.common.GooglePlayServicesUtilLight", isInAndroidSdk = false)
    public static class ShadowNoPlayServices {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context, int minimumVersion) {
            return 1;
        }
    }
}
