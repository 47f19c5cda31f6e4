package com.sg.norsalor.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.ProcessState;

/** Login expiry: after the main menu's basic data receive, the monitor holds the alarm that ends the login after the server's hours. */
@RunWith(RobolectricTestRunner.class)
public class MonitorServiceTest {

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
    public void basicDataStartsTheLoginExpiryAlarm() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        shadowOf(menu).clickMenuItem(2131362783); // Receive basic data: the version check, then the question
        LoggedIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()
                        .equals(menu.getString(2131886469)));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoggedIn.waitFor(() -> started() != null);

        Intent start = started();
        assertFalse("the receive ended in an error dialog", ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(start);
        assertEquals(8, start.getIntExtra("EXPIRATION_HOURS_TIME", -1));
        long now = SystemClock.elapsedRealtime();
        Robolectric.buildService(MonitorService.class, start).create().startCommand(0, 1);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        boolean expiry = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            expiry |= alarm.getType() == AlarmManager.ELAPSED_REALTIME_WAKEUP && alarm.getTriggerAtMs() == now + 8 * 3_600_000L;
        }
        assertTrue("the login expiry alarm is set 8 hours on", expiry);
    }

    /** The start of the monitor that the program made, if any. */
    private static Intent started() {
        for (Intent intent : LoggedIn.otherServices) {
            if (MonitorService.class.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        return null;
    }
}
