package testing;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Google Play services app of the test device (the library's client talks to it over Binder, which a test JVM
 * lacks): the location API client connects at once, and the fused provider relays the fixes of the device's
 * LocationManager, which a test feeds through Robolectric's ShadowLocationManager. A test names both shadows and
 * {@code instrumentedPackages = "com.google.android.gms"} in its @Config.
 */
public final class PlayServicesLocation {

    private PlayServicesLocation() {
    }

    /** The device as the app wants it: location permissions granted, GPS on in high accuracy, wifi scanning on. */
    public static void gpsOn() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        org.robolectric.Shadows.shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        android.provider.Settings.Secure.putInt(app.getContentResolver(), android.provider.Settings.Secure.LOCATION_MODE,
                android.provider.Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        org.robolectric.Shadows.shadowOf((android.net.wifi.WifiManager) app.getSystemService(Context.WIFI_SERVICE))
                .setIsScanAlwaysAvailable(true);
    }

    /** A fresh GPS fix at that place, 10 m accurate. */
    public static android.location.Location fix(double latitude, double longitude) {
        android.location.Location location = new android.location.Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /**
     * Runs the app's LocationService that the program started (as the system would), then the device's GPS reports
     * the fix; the main looper is idled after each.
     */
    public static void report(android.location.Location fix) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.content.Intent started;
        while ((started = org.robolectric.Shadows.shadowOf(app).getNextStartedService()) != null
                && !"com.sg.norsalor.common.gps.LocationService".equals(started.getComponent().getClassName())) {
        }
        if (started == null) throw new AssertionError("no location service started");
        org.robolectric.Robolectric.buildService(com.sg.norsalor.common.gps.LocationService.class, started)
                .create().startCommand(0, 1);
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.Shadows.shadowOf(locationManager()).simulateLocation(fix);
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** GoogleApiClient's implementation (play-services-base 17.0.0). */
    @Implements(className = "com.google.android.gms.common.api.internal.zaaw", isInAndroidSdk = false)
    public static class ShadowApiClient {
        private List<GoogleApiClient.ConnectionCallbacks> callbacks;

        @Implementation
        protected void __constructor__(Context context, java.util.concurrent.locks.Lock lock, Looper looper,
                com.google.android.gms.common.internal.ClientSettings settings,
                com.google.android.gms.common.GoogleApiAvailability availability,
                com.google.android.gms.common.api.Api.AbstractClientBuilder<?, ?> signIn,
                Map<?, ?> apis, List<GoogleApiClient.ConnectionCallbacks> connectionCallbacks,
                List<GoogleApiClient.OnConnectionFailedListener> failedListeners, Map<?, ?> clients,
                int autoManageId, int signInMode, java.util.ArrayList<?> callbackHolders, boolean unused) {
            callbacks = connectionCallbacks;
        }

        @Implementation
        protected void connect() {
            for (GoogleApiClient.ConnectionCallbacks callback : callbacks)
                new Handler(Looper.getMainLooper()).post(() -> callback.onConnected(null));
        }

        @Implementation
        protected void disconnect() {
        }

        @Implementation
        protected boolean isConnected() {
            return true;
        }
    }

    /** LocationServices.FusedLocationApi's implementation (play-services-location 17.0.0). */
    @Implements(className = "com.google.android.gms.internal.location.zzq", isInAndroidSdk = false)
    public static class ShadowFusedLocationApi {
        private static final Map<LocationListener, android.location.LocationListener> relays = new HashMap<>();

        @Implementation
        protected PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                LocationListener listener) {
            android.location.LocationListener relay = listener::onLocationChanged;
            relays.put(listener, relay);
            locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, relay, Looper.getMainLooper());
            return null;
        }

        @Implementation
        protected PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener relay = relays.remove(listener);
            if (relay != null) locationManager().removeUpdates(relay);
            return null;
        }

        @Implementation
        protected PendingResult<Status> flushLocations(GoogleApiClient client) {
            return null;
        }
    }
}
