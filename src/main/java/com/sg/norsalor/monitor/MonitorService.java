/*
 * Runs a login-expiration timer. Starting the service with an EXPIRATION_HOURS_TIME extra replaces
 * any pending alarm with an exact alarm that many hours ahead. When the alarm fires it starts this
 * service again with STOP_MONITOR_SERVICE set, which stops it. When the service is destroyed while
 * the expiration setting is enabled, it cancels the alarm and sends an ordered EXPIRATION
 * broadcast.
 */
package com.sg.norsalor.monitor;

import app.ui.helpers.PelriVoSettings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import app.service.SettingsService;

import app.sales.ServiceLocator;

public class MonitorService extends Service {
	private SettingsService settings;
	private PendingIntent expirationIntent;
	private Intent stopIntent;
	private AlarmManager alarmManager;
	public static String logTag = MonitorService.class.getSimpleName();

	public MonitorService() {
		settings = ServiceLocator.getSettingsService();
	}

	public boolean isMonitorEnabled() {
		return PelriVoSettings.isLoginExpirationEnabled();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.d(logTag, "onCreate()");
		// stopSelf does not return early, so the alarm manager and the stop intent below are still
		// initialized.
		if (!isMonitorEnabled())
			stopSelf();

		this.alarmManager = ((AlarmManager) getSystemService(Context.ALARM_SERVICE));

		this.stopIntent = new Intent(getApplicationContext(), MonitorService.class);
		this.stopIntent.putExtra("STOP_MONITOR_SERVICE", true);

		// The fixed request code 1 with FLAG_UPDATE_CURRENT keeps one PendingIntent identity,
		// which lets cancel() remove the previously scheduled alarm.
		expirationIntent = PendingIntent.getService(getApplicationContext(), 1, this.stopIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public void onDestroy() {
		Log.d(logTag, "onDestroy()");

		if (isMonitorEnabled()) {
			notifyExpiration2();
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.d(logTag, "onStartCommand()");

		if (intent != null) {
			int expirationHours = intent.getIntExtra("EXPIRATION_HOURS_TIME", -1);
			if (expirationHours != -1) {
				alarmManager.cancel(expirationIntent);

				// The long multipliers keep the product in long arithmetic; 8 hours gives 8 ×
				// 3,600,000 = 28,800,000 ms, logged as 480 mins.
				long expirationTime = SystemClock.elapsedRealtime() + expirationHours * 60L * 60L * 1000L;
				// Type 2 is ELAPSED_REALTIME_WAKEUP, which matches the elapsedRealtime base above
				// and wakes the device when the alarm is due.
				alarmManager.setExact(2, expirationTime, expirationIntent);

				Log.d(logTag, "expiration set for "
						+ ((expirationTime - SystemClock.elapsedRealtime()) / 1000L / 60L) + " mins later");
			}

			if (intent.getBooleanExtra("STOP_MONITOR_SERVICE", false))
				stopSelf();
		}
		// START_STICKY lets the system recreate the service with a null intent, which the null
		// check above tolerates.
		return START_STICKY;
	}

	private void notifyExpiration2() {
		Log.d(logTag, "notifyExpiration()");
		this.alarmManager.cancel(this.expirationIntent);
		stopService(new Intent(this, MonitorService.class));
		sendOrderedBroadcast(new Intent("com.sg.norsalor.monitor.action.EXPIRATION"), null);
	}
}
