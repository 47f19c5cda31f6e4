package com.sg.norsalor.common.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.cl.http.rest.RestServiceController;

import app.location2.LocationHelper;

/**
 * Receives LOCATION_TRACKING_INTENT_FILTER_ACTION, which the main menu sends on its start, the tracking service on
 * each run, a stored tracking record and a connection that comes back: while the company tracks its users
 * (LocationTrackingDuration), the stored tracked points go to the server (ACTION_TYPE_SEND_LOCATION_TRACKING).
 * The Application registers it.
 */
public class LocationTrackingSendReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (LocationHelper.hasLocationTrackingDuration())
            RestServiceController.getInstance().sendInBackground(context, null, "ACTION_TYPE_SEND_LOCATION_TRACKING");
    }
}
