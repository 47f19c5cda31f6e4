/*
 * Broadcast receiver whose onReceive ignores every broadcast and does no work.
 */
package com.sg.norsalor.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MonitorReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

	}
}
