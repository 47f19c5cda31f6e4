package com.sg.norsalor.common.alarm;

import app.location.LocationReceiver;
import app.location.TrackingController;
import app.location.LocationSaveReceiver;

import android.content.Context;
import android.content.Intent;

public class AlarmDispatcher {

    Context context;
    Intent intent;
    LocationReceiver handler;

    /**
     * Type 1 selects tracking, type 2 saving; any other value leaves handler null and the call
     * below throws.
     */
    AlarmDispatcher(int type, Context c, Intent i) {
        this.context = c;
        this.intent = i;
        switch (type) {
            case 1:
                handler = new TrackingController();
                break;
            case 2:
                handler = new LocationSaveReceiver();
                break;
        }

        // Handling runs in the constructor, so creating the object is the whole dispatch.
        handler.onReceive(this.context, this.intent);
    }
}
