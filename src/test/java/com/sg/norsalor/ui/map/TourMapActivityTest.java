package com.sg.norsalor.ui.map;

import static testing.Receive.input;
import static testing.Receive.receive;
import static testing.Receive.receiveCustomers;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Spinner;

import androidx.test.core.app.ApplicationProvider;

import com.sg.norsalor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.sales.ServiceLocator;
import app.tour2.TourProcessor;
import stubs.server.CompanyServer;
import testing.AddressLocation;
import testing.LoggedIn;
import testing.PlayServicesLocation;
import testing.PlayServicesMaps;
import testing.ProcessState;

/**
 * The tour map (no opener in the first commit: opened by its Intent with the tour id) puts the received tour's
 * visit on the map; with the 100 m filter, the device's fix far from the visit leaves no visit to route to; the visit's
 * marker opens its details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.google.android.gms",
        shadows = {PlayServicesLocation.ShadowApiClient.class, PlayServicesLocation.ShadowFusedLocationApi.class,
                PlayServicesMaps.ShadowAvailability.class, PlayServicesMaps.ShadowRendererLoader.class,
                PlayServicesMaps.ShadowMapFragment.class})
public class TourMapActivityTest {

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
    public void theVisitIsOnTheMapAndAFarFixFiltersItOut() throws Exception {
        LoggedIn.mainMenu(server, "visitor1", "secret");
        receiveCustomers(app);
        receive(new TourProcessor(app, input()));
        AddressLocation.place(app, 201, 35.701, 51.401); // the visit's address
        PlayServicesLocation.gpsOn();
        Long tourId = ServiceLocator.getDocumentService().getCurrentTourId();

        TourMapActivity map = Robolectric.buildActivity(TourMapActivity.class,
                new Intent(app, TourMapActivity.class).putExtra("TOUR_ID", tourId)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(35.701, PlayServicesMaps.camera.target.latitude, 1e-6);
        assertEquals(51.401, PlayServicesMaps.camera.target.longitude, 1e-6);

        ((Spinner) map.findViewById(R.id.spn_visibility)).setSelection(1); // 100 m
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(PlayServicesLocation.fix(35.7450, 51.4010));
        shadowOf(Looper.getMainLooper()).idle();
        // no visit within 100 m: only the device's place is shown
        assertEquals(35.745, PlayServicesMaps.camera.target.latitude, 1e-6);

        // the visit's marker (still placed) opens the visit's details
        PlayServicesMaps.tapLastInfoWindow();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Corner Market", shadowOf(details).getTitle().toString());
        assertEquals("Address: 12 Park Road", shadowOf(details).getMessage().toString());
    }
}
