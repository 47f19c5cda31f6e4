package com.sg.norsalor.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.DateTimeUtils;
import testing.ProcessState;

/** Clock guard: the system's clock and timezone broadcasts reach the manifest's TimeChangeListener, which flags a change and tells the app. */
@RunWith(RobolectricTestRunner.class)
public class TimeChangeListenerTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        ProcessState.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(TimeChangeListener.PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Test
    public void timezoneChangeSetsTheFlagAndBroadcastsTheChange() {
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(prefs.getBoolean(TimeChangeListener.keyDateTimeChanged, false));
        assertTrue(dateTimeChangedSent());
    }

    @Test
    public void clockSetAwayFromTheElapsedClockIsAChangeButSmallDriftIsNot() {
        long now = DateTimeUtils.getCurrentTimeMillis();
        prefs.edit().putLong(TimeChangeListener.keyElapsedTimeOnLastCheck, SystemClock.elapsedRealtime())
                .putLong(TimeChangeListener.keyTimeOnLastCheck, now - 10_000).apply();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean(TimeChangeListener.keyDateTimeChanged, false));
        assertFalse(dateTimeChangedSent());

        prefs.edit().putLong(TimeChangeListener.keyTimeOnLastCheck, now - 600_000).apply();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean(TimeChangeListener.keyDateTimeChanged, false));
        assertTrue(dateTimeChangedSent());
    }

    private boolean dateTimeChangedSent() {
        for (Intent sent : shadowOf(app).getBroadcastIntents())
            if ("com.sg.norsalor.DEVICE_DATE_TIME_CHANGED".equals(sent.getAction()))
                return true;
        return false;
    }
}
