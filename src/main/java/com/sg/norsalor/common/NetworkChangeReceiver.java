package com.sg.norsalor.common;

import app.location2.LocationHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reacts to connectivity changes by re-announcing tracking, only when tracking is enabled for this
 * context.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(LocationHelper.hasLocationTrackingDuration()){
			// Implicit broadcast; any receiver registered for this action string picks it up.
			Intent sendIntent = new Intent("LOCATION_TRACKING_INTENT_FILTER_ACTION");
			context.sendBroadcast(sendIntent);
		}
	}
}
