/*
 * Runs when a broadcast arrives and schedules two alarms, but only if the session's current user
 * still passes the login check. The first alarm fires now with arguments 1 and 101, the second at
 * the start of the next day with 2 and 102.
 */
package com.sg.norsalor.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.business.exception.BusinessException;

import app.location.AlarmScheduler;

import service.ConfigStore;
import service.UserSession;

import app.sales.ServiceLocator;

import java.util.Calendar;

public class BootBroadcastReceiver extends BroadcastReceiver {

    /**
     * Both fields are taken from ServiceLocator once, when the receiver instance is created, not
     * on each broadcast.
     */
    UserSession session = ServiceLocator.getUserSession();
    ConfigStore configStore = ServiceLocator.getConfigStore();

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            if(session.isLoginValid(session.getCurrentUser().getUsername(), session.getCurrentUser().getPassword())){
                Calendar calendar = Calendar.getInstance();
                AlarmScheduler.scheduleAlarm(context,
                        System.currentTimeMillis(), 1, 101);
                // second alarm at the start of the next day
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                // Example: at 15:40:12 on the 3rd this gives 00:00:00 on the 4th; milliseconds are
                // left unchanged.
                calendar.set(Calendar.HOUR_OF_DAY,0);
                calendar.set(Calendar.MINUTE,0);
                calendar.set(Calendar.SECOND,0);
                AlarmScheduler.scheduleAlarm(context,
                        calendar.getTimeInMillis(), 2, 102);

            }
        } catch (BusinessException e) {
            // A BusinessException from the check is only printed, so in that case no alarm is
            // scheduled.
            e.printStackTrace();
        }
    }
}
