package com.sg.norsalor.ui.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Spinner;

import androidx.test.core.app.ApplicationProvider;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.maps.MapView;
import com.sg.norsalor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.sales.ServiceLocator;
import stubs.server.CompanyServer;
import testing.AddressLocation;
import testing.LoggedIn;
import testing.MapboxNative;
import testing.PlayServicesLocation;
import testing.ProcessState;
import testing.TourScreen;

/**
 * The customers around the user on the app's own (Map.ir) map (no opener in the first commit: started from its
 * Intent): on the device's first fix the customers whose address lies within the chosen radius (200 m) get a marker,
 * a visit of the tour at its visit's address; the widest radius (2000 m) takes in the other visit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.mapbox.mapboxsdk", "com.google.android.gms"},
        shadows = {MapboxNative.ShadowNativeMap.class, MapboxNative.ShadowLayer.class, MapboxNative.ShadowNoPlayServices.class})
public class ViewCustomersAddressMapirActivityTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private CompanyServer server;

    @Before
    public void startServer() throws Exception {
        ProcessState.reset();
        server = CompanyServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theCustomersWithinTheRadiusAreMarked() throws Exception {
        TourScreen.addVisit(server, 602, 102, 202); // City Grocery's visit
        TourScreen.receiveFromMenu(server, "visitor1"); // the tour with its customers, from the main menu
        AddressLocation.place(app, 201, 35.701, 51.401); // Corner Market, about 140 m away
        AddressLocation.place(app, 202, 35.709, 51.400); // City Grocery, about 1 km away
        ServiceLocator.getSettingsService().setSettingString("ROUTING_IN_EXTERNAL_MAP", "false");
        ServiceLocator.getSettingsService().setSettingString("MAP_API_TOKEN_KEY", "key");
        PlayServicesLocation.gpsOn();

        ViewCustomersAddressMapirActivity map = Robolectric.buildActivity(ViewCustomersAddressMapirActivity.class,
                new Intent(app, ViewCustomersAddressMapirActivity.class)).setup().get();
        MapboxNative.render(map.findViewById(R.id.mapView));
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(PlayServicesLocation.fix(35.7000, 51.4000));
        List<Marker> markers = markers(map, 1);
        assertEquals(1, markers.size());
        assertEquals("\u200eCU-101", markers.get(0).getTitle());
        assertEquals(35.701, markers.get(0).getPosition().getLatitude(), 1e-9);

        ((Spinner) map.findViewById(R.id.customers_distance_radius_spinner)).setSelection(4); // 2000 m
        markers = markers(map, 2);
        assertEquals(2, markers.size());
    }

    /** The map's markers once there are at least that many. */
    private static List<Marker> markers(ViewCustomersAddressMapirActivity map, int count) throws InterruptedException {
        List<Marker> markers = new ArrayList<>();
        LoggedIn.waitFor(() -> {
            markers.clear();
            ((MapView) map.findViewById(R.id.mapView)).getMapAsync(m -> markers.addAll(m.getMarkers()));
            return markers.size() >= count;
        });
        return markers;
    }
}
