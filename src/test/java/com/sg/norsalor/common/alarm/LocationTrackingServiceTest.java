package com.sg.norsalor.common.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.common.log.BootBroadcastReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import app.model2.CountRecord;
import app.sales.ServiceLocator;
import app.util.SessionManager;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.PlayServicesLocation;
import testing.ProcessState;

/**
 * Location tracking: the boot receiver's alarm -> AlarmReceiver -> AlarmDispatcher -> TrackingController ->
 * LocationTrackingService -> a fix -> TBL_DM_LOCATION_TRACKING; the send of the tracked points to the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.google.android.gms",
        shadows = {PlayServicesLocation.ShadowApiClient.class, PlayServicesLocation.ShadowFusedLocationApi.class})
public class LocationTrackingServiceTest {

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
    public void theTrackingAlarmRecordsTheFixAndTheServerGetsIt() throws Exception {
        LoggedIn.mainMenu(server, "visitor1", "secret");
        PlayServicesLocation.gpsOn();
        Application app = RuntimeEnvironment.getApplication();
        // The company tracks every 5 minutes; the user has an open tracking session, no tour (nothing in the
        // program writes that row yet: LocationTrackingFacade.savePayment has no caller).
        ServiceLocator.getSettingsService().renameSetting("LocationTrackingDuration", "5");
        CountRecord session = new CountRecord();
        session.setParentId(SessionManager.getInstance().getCurrentUserId());
        session.setTotal(System.currentTimeMillis());
        session.setEnabled(true);
        ServiceLocator.getPaymentRepository().savePayment(session);

        // the device starts: the boot receiver sets the tracking alarm, which goes off
        new BootBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        Intent tracking = shadowOf(app).getNextStartedService();
        assertNotNull("tracking did not start", tracking);
        assertEquals(LocationTrackingService.class.getName(), tracking.getComponent().getClassName());
        Robolectric.buildService(LocationTrackingService.class, tracking).create().startCommand(0, 1);
        PlayServicesLocation.report(PlayServicesLocation.fix(35.7000, 51.4000));

        // the tracked points go to the server
        RestServiceController.getInstance().sendInBackground(app, null, "ACTION_TYPE_SEND_LOCATION_TRACKING");
        LoggedIn.runStartedServices();

        List<JsonElement> sent = server.received("submitTraceUserLocation");
        assertEquals(sent.toString(), 1, sent.size());
        JsonObject point = ((JsonArray) sent.get(0)).get(0).getAsJsonObject();
        assertEquals("11", point.get("userId").getAsString()); // visitor1's server id
        assertEquals(35.7, point.get("latitude").getAsDouble(), 1e-9);
        assertEquals(51.4, point.get("longitude").getAsDouble(), 1e-9);
    }
}
