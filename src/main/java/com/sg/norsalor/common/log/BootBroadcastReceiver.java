package com.sg.norsalor.common.log;

import app.location.AlarmScheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.Calendar;

import app.service.PaymentRepository;
import app.service.SettingsService;

import app.sales.ServiceLocator;

/**
 * Scheduled on every broadcast it receives; only schedules anything when the latest tracking log
 * row's user and tour still have a tracking log row.
 */
public class BootBroadcastReceiver extends BroadcastReceiver {
    PaymentRepository settingsStore = ServiceLocator.getPaymentRepository();
    SettingsService preferenceStore = ServiceLocator.getSettingsService();

    public BootBroadcastReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // findLatestTrackingSetting (the latest tracking log row) is called twice, once for its user and once for its tour.
            if (settingsStore.isTrackingEnabled(settingsStore.findLatestTrackingSetting().getParentId(),
                    settingsStore.findLatestTrackingSetting().getQuantity())) {
                Calendar calendar = Calendar.getInstance();
                // Fires an alarm right away with the arguments 1 and 101.
                AlarmScheduler.scheduleAlarm(context, System.currentTimeMillis(),1, 101);
                // next alarm at the coming midnight
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                AlarmScheduler.scheduleAlarm(context, calendar.getTimeInMillis(),2, 102);
            }

        }catch (BusinessException e){
            // A BusinessException skips both alarms and is only printed.
            e.printStackTrace();
        }
    }


}
