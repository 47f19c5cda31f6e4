/*
 * Starts CleanupService on each broadcast received; that service purges old records and backups on
 * a thread of its own.
 */
package com.sg.norsalor.cleanup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CleanupAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, CleanupService.class));
    }
}
