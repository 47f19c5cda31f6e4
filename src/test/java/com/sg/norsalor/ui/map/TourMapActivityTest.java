package com.sg.norsalor.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.maps.model.LatLng;
import com.sg.norsalor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.sales.ServiceLocator;
import map.route.RouteMapView;
import stubs.server.CompanyServer;
import stubs.server.DirectionsServer;
import testing.AddressLocation;
import testing.LoggedIn;
import testing.PlayServicesLocation;
import testing.PhoneScreen;
import testing.PlayServicesMaps;
import testing.ProcessState;
import testing.TourScreen;

/**
 * The tour map (no opener in the first commit: opened by its Intent with the tour id) puts the received tour's two
 * visits on the map; the device's first fix draws the route from it through the visits that the directions service
 * (the stand-in at the directions_url setting) gives; with the 100 m filter, that fix far from the visits leaves no
 * visit to route to; a visit's marker opens its details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.google.android.gms",
        shadows = {PlayServicesLocation.ShadowApiClient.class, PlayServicesLocation.ShadowFusedLocationApi.class,
                PlayServicesMaps.ShadowAvailability.class, PlayServicesMaps.ShadowRendererLoader.class,
                PlayServicesMaps.ShadowMapFragment.class})
public class TourMapActivityTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private CompanyServer server;
    private DirectionsServer directions;

    @Before
    public void startServer() throws Exception {
        ProcessState.reset();
        server = CompanyServer.start();
        directions = DirectionsServer.start();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(RouteMapView.DIRECTIONS_URL, directions.url()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
        directions.stop();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theVisitsAreOnTheMapTheRouteIsDrawnAndAFarFixFiltersThemOut() throws Exception {
        TourScreen.addVisit(server, 602, 102, 202); // a second visit
        TourScreen.receiveFromMenu(server, "visitor1"); // the tour with its customers, from the main menu
        AddressLocation.place(app, 201, 35.701, 51.401); // the visits' addresses
        AddressLocation.place(app, 202, 35.703, 51.403);
        PlayServicesLocation.gpsOn();
        Long tourId = ServiceLocator.getDocumentService().getCurrentTourId();

        TourMapActivity map = Robolectric.buildActivity(TourMapActivity.class,
                new Intent(app, TourMapActivity.class).putExtra("TOUR_ID", tourId)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(35.702, PlayServicesMaps.camera.target.latitude, 1e-6); // both visits in view
        assertEquals(51.402, PlayServicesMaps.camera.target.longitude, 1e-6);
        // drawn at a phone's size, the filters and the map's host lie in the window
        PhoneScreen.layOut(map);
        PhoneScreen.assertShown(map.findViewById(R.id.spn_visibility), map.findViewById(R.id.spn_mode), map.findViewById(R.id.layout));

        PlayServicesMaps.polyline = null;
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(PlayServicesLocation.fix(35.7450, 51.4010));
        LoggedIn.waitFor(() -> PlayServicesMaps.polyline != null);
        List<LatLng> route = PlayServicesMaps.polyline.getPoints();
        assertEquals(35.745, route.get(0).latitude, 1e-5); // from the device's place
        assertTrue(route.toString(), route.contains(new LatLng(35.701, 51.401))); // through the first visit
        assertEquals(35.703, route.get(route.size() - 1).latitude, 1e-5); // to the second
        assertEquals(51.403, route.get(route.size() - 1).longitude, 1e-5);
        assertEquals(route.toString(), 6, route.size()); // its three legs (the last to the destination itself) drawn once, two ends each

        ((Spinner) map.findViewById(R.id.spn_visibility)).setSelection(1); // 100 m
        shadowOf(Looper.getMainLooper()).idle();
        // no visit within 100 m: only the device's place is shown
        assertEquals(35.745, PlayServicesMaps.camera.target.latitude, 1e-6);

        // the second visit's marker (still placed) opens the visit's details
        PlayServicesMaps.tapLastInfoWindow();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("City Grocery", shadowOf(details).getTitle().toString());
        assertEquals("Address: 5 River Street", shadowOf(details).getMessage().toString());
    }
}
