package com.sg.norsalor.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

/**
 * Started service with no binding; it only logs its lifecycle calls.
 */
public class CheckStoppingAppService extends Service {
    public static String logTag = "CheckStoppingAppService";

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
	    Log.d(logTag, "onCreate()");

	}

	@Override
	public void onDestroy() {
        Log.d(logTag, "onDestroy()");

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(logTag, "onStartCommand()");

		// START_STICKY asks the system to recreate the service after it is killed, with a null
		// intent.
		return START_STICKY;
	}
}
