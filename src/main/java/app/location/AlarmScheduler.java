package app.location;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.common.alarm.AlarmReceiver;

/**
 * Sets a one-shot alarm that reaches AlarmReceiver with the given "type" (1 tracking, 2 saving);
 * the request code keeps each alarm apart, so scheduling the same code again replaces it.
 */
public class AlarmScheduler {

    public static void scheduleAlarm(Context context, long triggerAtMillis, int type, int requestCode) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("type", type);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
    }
}
