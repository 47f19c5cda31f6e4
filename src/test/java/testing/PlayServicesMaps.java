package testing;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.util.function.UnaryOperator;

/**
 * The Google Play services app's map renderer on the test device (play-services-maps 17.0.0 loads it from that app,
 * which a test JVM lacks): the map is delivered at once and draws nothing; its camera goes where the app moves it, and
 * the last marker's info window can be tapped.
 * A test names the three shadows and {@code instrumentedPackages = "com.google.android.gms"} in its @Config.
 */
public final class PlayServicesMaps {
    /** Where the map's camera stands now. */
    public static CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    /** The route line the app drew last. */
    public static com.google.android.gms.maps.model.PolylineOptions polyline;
    private static com.google.android.gms.maps.internal.zzab infoWindowClick;
    private static com.google.android.gms.internal.maps.zzt lastMarker;

    /** The user taps the info window of the marker the app added last. */
    public static void tapLastInfoWindow() throws android.os.RemoteException {
        infoWindowClick.zze(lastMarker);
    }

    private PlayServicesMaps() {
    }

    /** The renderer: every call is answered empty, except the camera's. */
    @SuppressWarnings("unchecked")
    private static <T> T renderer(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            String name = method.getName();
            if (method.getDeclaringClass() == Object.class)
                return name.equals("equals") ? proxy == args[0] : name.equals("hashCode") ? System.identityHashCode(proxy) : type.getName();
            if (type == ICameraUpdateFactoryDelegate.class)
                return ObjectWrapper.wrap(cameraMove(name, args));
            if (name.equals("getCameraPosition"))
                return camera;
            if (name.equals("setOnInfoWindowClickListener"))
                infoWindowClick = (com.google.android.gms.maps.internal.zzab) args[0];
            if (name.equals("zzj") && method.getReturnType() == boolean.class) // a marker equals only itself
                return proxy == args[0];
            if (name.equals("addPolyline"))
                polyline = (com.google.android.gms.maps.model.PolylineOptions) args[0];
            if (name.equals("addMarker"))
                return lastMarker = renderer(com.google.android.gms.internal.maps.zzt.class);
            if (name.equals("moveCamera") || name.startsWith("animateCamera"))
                camera = ((UnaryOperator<CameraPosition>) ObjectWrapper.unwrap(
                        (com.google.android.gms.dynamic.IObjectWrapper) args[0])).apply(camera);
            Class<?> returned = method.getReturnType();
            if (returned == boolean.class) return false;
            if (returned == float.class) return 0f;
            if (returned == int.class) return 0;
            if (returned.isInterface()) return renderer(returned);
            return null;
        });
    }

    private static UnaryOperator<CameraPosition> cameraMove(String name, Object[] args) {
        switch (name) {
            case "zoomTo":
                return c -> new CameraPosition(c.target, (Float) args[0], 0f, 0f);
            case "newLatLng":
                return c -> new CameraPosition((LatLng) args[0], c.zoom, 0f, 0f);
            case "newLatLngZoom":
                return c -> new CameraPosition((LatLng) args[0], (Float) args[1], 0f, 0f);
            case "newLatLngBounds":
            case "newLatLngBoundsWithSize":
                return c -> new CameraPosition(((LatLngBounds) args[0]).getCenter(), c.zoom, 0f, 0f);
            default:
                return c -> c;
        }
    }

    /** The Play services app is installed and current (GoogleApiAvailability asks here). */
    @Implements(className = "com.google.android.gms.common.GooglePlayServicesUtilLight", isInAndroidSdk = false)
    public static class ShadowAvailability {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context, int minimumVersion) {
            return 0;
        }
    }

    /** Where the library finds the renderer (the Play services app's code). */
    @Implements(className = "com.google.android.gms.maps.internal.zzbz", isInAndroidSdk = false)
    public static class ShadowRendererLoader {
        @Implementation
        protected static com.google.android.gms.maps.internal.zze zza(Context context) {
            return renderer(com.google.android.gms.maps.internal.zze.class);
        }
    }

    @Implements(value = MapFragment.class, isInAndroidSdk = false)
    public static class ShadowMapFragment {
        @Implementation
        protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }

        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            CameraUpdateFactory.zza(renderer(ICameraUpdateFactoryDelegate.class));
            BitmapDescriptorFactory.zza(renderer(com.google.android.gms.internal.maps.zze.class));
            GoogleMap map = new GoogleMap(renderer(IGoogleMapDelegate.class));
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
        }
    }
}
