package com.sg.norsalor.common;

import app.util.DateTimeUtils;

import app.location2.LocationHelper;

import app.logging.XmlLogger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import java.util.concurrent.TimeUnit;

/**
 * Detects manual clock or timezone changes by comparing wall time against the monotonic elapsed
 * clock saved at the last good check.
 */
public class TimeChangeListener extends BroadcastReceiver {
    public static String PREFS_NAME = "DateTimeCheckSharedPrefs";
    public static String keyDateTimeChanged = "DateTimeChangeTag";
    public static String keyElapsedTimeOnLastCheck = "Device_elapsed_time_on_last_success_check";
    public static String keyTimeOnLastCheck = "Time_on_last_success_check";

    /**
     * Sets the persisted changed flag before broadcasting, so the flag survives even if no
     * receiver handles the ordered broadcast.
     */
    public void sendTimeChangedBroadcast2(Context context, SharedPreferences sharedPreferences) {
        XmlLogger.getLogger().logInfo("sendTimeChangedBroadcast()", null);
        sharedPreferences.edit().putBoolean(keyDateTimeChanged, true).apply();
        Intent intent = new Intent("com.sg.norsalor.DEVICE_DATE_TIME_CHANGED");
        context.sendOrderedBroadcast(intent, null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("TimeChangeListener", "onReceive: " + intent.getAction());
        XmlLogger.getLogger().logInfo("TimeChangeListener " + intent.getAction(), null);

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // Only a clock change is checked against the tolerance; a timezone change always counts as
        // a change.
        if (intent.getAction().equalsIgnoreCase(Intent.ACTION_TIME_CHANGED)) {
            long deviceElapsedTimeOnLastSuccessCheck = sharedPreferences.getLong(keyElapsedTimeOnLastCheck, -1);
            long timeOnLastSuccessCheck = sharedPreferences.getLong(keyTimeOnLastCheck, -1);
            // With no saved baseline (either value still -1) a clock change is ignored entirely.
            if (deviceElapsedTimeOnLastSuccessCheck != -1 && timeOnLastSuccessCheck != -1) {
                XmlLogger.getLogger().logInfo("deviceElapsedTimeOnLastSuccessCheck = " + deviceElapsedTimeOnLastSuccessCheck, null);
                XmlLogger.getLogger().logInfo("timeOnLastSuccessCheck = " + timeOnLastSuccessCheck, null);
                XmlLogger.getLogger().logInfo("SystemClock.elapsedRealTime() = " + SystemClock.elapsedRealtime(), null);

                // Expected wall time is last wall time plus elapsed time since then; e.g. saved
                // 1000 ms elapsed and 50000 wall, now 6000 elapsed gives 55000.
                Long timeDifference = LocationHelper.getTimeDeltaFromNow(SystemClock.elapsedRealtime() - deviceElapsedTimeOnLastSuccessCheck + timeOnLastSuccessCheck);
                XmlLogger.getLogger().logInfo("timeDifference = " + timeDifference, null);
                XmlLogger.getLogger().logInfo("30 Seconds = " + TimeUnit.SECONDS.toMillis(30), null);
                // Drift within 30000 ms is accepted and becomes the new baseline; larger drift is
                // reported.
                if (timeDifference <= TimeUnit.SECONDS.toMillis(30)) {
                    sharedPreferences.edit().putLong(keyElapsedTimeOnLastCheck, SystemClock.elapsedRealtime()).apply();
                    sharedPreferences.edit().putLong(keyTimeOnLastCheck, DateTimeUtils.getCurrentTimeMillis()).apply();
                    XmlLogger.getLogger().logInfo("deviceElapsedTimeOnLastSuccessCheck-updated = " + deviceElapsedTimeOnLastSuccessCheck, null);
                    XmlLogger.getLogger().logInfo("timeOnLastSuccessCheck-updated = " + timeOnLastSuccessCheck, null);
                } else {
                    sendTimeChangedBroadcast2(context, sharedPreferences);
                }
            }
        } else if (intent.getAction().equalsIgnoreCase(Intent.ACTION_TIMEZONE_CHANGED)) {
            sendTimeChangedBroadcast2(context, sharedPreferences);
        }
    }
}
