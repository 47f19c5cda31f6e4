package com.sg.norsalor.common.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sg.norsalor.cl.http.rest.RestService;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.MenuReceive;
import testing.PhoneScreen;
import testing.PlayServicesLocation;
import testing.ProcessState;

/**
 * Location tracking as a session of a company that tracks its users starts it: the login writes the session's
 * tracking row and sets the boot receiver's alarms -> AlarmReceiver -> AlarmDispatcher -> TrackingController ->
 * LocationTrackingService -> a fix -> TBL_DM_LOCATION_TRACKING; each run announces tracking, and the stored points go
 * to the server (ACTION_TYPE_SEND_LOCATION_TRACKING).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.google.android.gms",
        shadows = {PlayServicesLocation.ShadowApiClient.class, PlayServicesLocation.ShadowFusedLocationApi.class})
public class LocationTrackingServiceTest {

    private CompanyServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /** The sends that the runs set going, run when the test says (the device offline until then). */
    private final List<Intent> sends = new ArrayList<>();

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
    public void aTrackedSessionRecordsTheFixesAndSendsThem() throws Exception {
        tracksEvery5Minutes();
        PlayServicesLocation.gpsOn();

        // the next session is tracked: two runs of the tracking alarm, each with a fix
        LoggedIn.mainMenu(server, "visitor1", "secret");
        trackingRun(PlayServicesLocation.fix(35.7000, 51.4000));
        trackingRun(PlayServicesLocation.fix(35.7010, 51.4020));
        assertEquals(0, server.received("submitTraceUserLocation").size());

        // the runs' sends: the points stored until then go
        for (Intent send : sends)
            Robolectric.buildIntentService(RestService.class, send).create().handleIntent().destroy();
        List<JsonElement> sent = server.received("submitTraceUserLocation");
        assertEquals(sent.toString(), 1, sent.size());
        JsonArray points = (JsonArray) sent.get(0);
        assertEquals(points.toString(), 2, points.size());
        assertEquals("11", points.get(0).getAsJsonObject().get("userId").getAsString()); // visitor1's server id
        assertEquals(35.7, points.get(0).getAsJsonObject().get("latitude").getAsDouble(), 1e-9);
        assertEquals(51.402, points.get(1).getAsJsonObject().get("longitude").getAsDouble(), 1e-9);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void withLocationOffTheTrackingsStartAsksOnceAndItsSettingsOpenTheLocationSettings() throws Exception {
        tracksEvery5Minutes();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);

        int shown = ShadowDialog.getShownDialogs().size();
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        trackingAlarm();
        assertEquals(1, LoggedIn.shownSince(shown, menu.getString(2131888166))); // Location service is off
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        PhoneScreen.layOut(prompt);
        PhoneScreen.tap(prompt.getButton(DialogInterface.BUTTON_POSITIVE)); // Settings
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(menu).getNextStartedActivity().getAction());
    }

    @Test
    public void withLocationOffTheAlarmWhileTheAppIsLeftStartsNoTrackingAndAsksNothing() throws Exception {
        tracksEvery5Minutes();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);

        int shown = ShadowDialog.getShownDialogs().size();
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(menu); // home: no screen of the app shown
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(menu);
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) ;
        trackingAlarm();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; )
            assertNotEquals(LocationTrackingService.class.getName(), started.getComponent().getClassName());
        assertEquals(0, LoggedIn.shownSince(shown, menu.getString(2131888166))); // Location service is off
    }

    /** The company tracks its users every 5 minutes: a setting of the basic data, received. */
    private void tracksEvery5Minutes() throws Exception {
        JsonObject duration = new JsonObject();
        duration.addProperty("Key", "LocationTrackingDuration");
        duration.addProperty("Value", "5");
        server.held("settings").getAsJsonArray().add(duration);
        new MenuReceive().click(LoggedIn.mainMenu(server, "visitor1", "secret"), 2131362783); // Receive basic data
    }

    /** The next tracking alarm goes off. */
    private void trackingAlarm() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm next = null; // the tracking alarm (type 1); the midnight save may come first
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("type", 0) == 1) next = alarm;
        assertNotNull("no tracking alarm", next);
        shadowOf(alarms).fireAlarm(next);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next tracking alarm goes off; the tracking service it starts runs and gets the fix. */
    private void trackingRun(android.location.Location fix) {
        trackingAlarm();
        Intent tracking = null;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(LocationTrackingService.class.getName())) tracking = started;
            else sends.add(started);
        }
        assertNotNull("tracking did not start", tracking);
        Robolectric.buildService(LocationTrackingService.class, tracking).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        PlayServicesLocation.report(fix);
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) sends.add(started);
    }
}
