package com.sg.norsalor.common.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Entry point for scheduled alarms; the intent must carry an int "type" extra, or extras is null
 * and this throws.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, final Intent intent) {
        Bundle bundle = intent.getExtras();
        int type = bundle.getInt("type");
        new AlarmDispatcher(type, context, intent);
    }
}
