/*
 * Posts Android notifications that sit in one group under a shared summary. A tap leads either to
 * the notification list screen, which receives this object as a serialized extra, or to an intent
 * the caller supplies. Each instance takes a random notification id at construction and reuses it
 * as the PendingIntent request code, which keeps the intents of different ids apart. The number of
 * messages NotificationRegistry holds for that id decides whether the notification plays a sound
 * and how far its progress bar is filled, measured against total.
 */
package app.notification;

import app.util.AppUtils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.sg.norsalor.ui.notification.NotificationListActivity;

import java.io.Serializable;

public class BundleNotification implements NotificationTarget, Serializable {
    /**
     * A fixed serialVersionUID is needed because showWithCallback puts this object into an Intent
     * extra.
     */
    private static final long serialVersionUID = 3423681263881238288L;
    private int iconResId;
    private int titleResId;
    private int notificationId;
    private boolean enabled;
    /**
     * This is the expected number of messages. postNotification divides the registry count by it
     * for the progress bar, and NotificationRegistry.clearMessages clears only once the count
     * reaches it.
     */
    private int total;

    public BundleNotification(int titleResId, int iconResId, int total, boolean viewVisible) {
        this.notificationId = AppUtils.generateRandomId();
        this.titleResId = titleResId;
        this.iconResId = iconResId;
        this.total = total;
        this.enabled = viewVisible;
    }

    @Override
    public void showMessage(Context context, String message) {
        // The title comes from the resource given at construction, and a tap opens the
        // notification list.
        showWithCallback(context, context.getString(titleResId), message);
    }

    @Override
    public void showTitleRes(Context activity, int titleId, int msgId) {
        // Passes an empty Intent as the tap action, unlike showMessage, which targets the
        // notification list screen.
        showWithIntent(activity, activity.getString(titleId), activity.getString(msgId), new Intent());
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int getNotificationId() {
        return notificationId;
    }

    @Override
    public void showResourceMessage(Context activity, int messageId) {
        String message = activity.getString(messageId);
        this.showMessage(activity, message);
    }

    @Override
    public void showWithIntent(Context activity, String title, String msg, Intent callbackActivity) {
        // NEW_TASK is required to start an activity from a Context that is not an Activity.
        callbackActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int requestCode = this.notificationId;
        // FLAG_UPDATE_CURRENT keeps an existing PendingIntent for this request code and replaces
        // its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(activity, requestCode, callbackActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        postNotification(activity, title, msg, contentIntent);
    }

    @Override
    public int getTotal() {
        return total;
    }

    private synchronized void postNotification(Context activity, String title, String msg, PendingIntent contentIntent) {


        NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        int sdkVersion = Build.VERSION.SDK_INT;
        // Channels exist only from Android O. Creating a channel with an id that already exists
        // updates it rather than adding a second one.
        if (sdkVersion >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(
                    new NotificationChannel("bundle_channel_id", "bundle_channel_name", NotificationManager.IMPORTANCE_LOW));
            mNotificationManager.createNotificationChannel(
                    new NotificationChannel("channel_id", "channel_name", NotificationManager.IMPORTANCE_DEFAULT));
        }

        int groupKey = 100;
        String groupKeyStr = "bundle_notification_" + groupKey;

        if (sdkVersion >= Build.VERSION_CODES.O
                && mNotificationManager.getNotificationChannels().size() < 2) {
            mNotificationManager.createNotificationChannel(
                    new NotificationChannel("bundle_channel_id", "bundle_channel_name", NotificationManager.IMPORTANCE_LOW));
            mNotificationManager.createNotificationChannel(
                    new NotificationChannel("channel_id", "channel_name", NotificationManager.IMPORTANCE_DEFAULT));
        }

        // The summary uses the low-importance channel and acts as the parent of the group.
        NotificationCompat.Builder summaryBuilder = new NotificationCompat.Builder(activity, "bundle_channel_id")
                .setGroup(groupKeyStr)
                .setGroupSummary(true)
                .setContentTitle(title)
                .setContentText(msg)
                .setSmallIcon(2131231313)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);

        // The per-message notification uses the default-importance channel and shows the full text
        // when expanded, through BigTextStyle.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(activity, "channel_id")
                .setGroup(groupKeyStr)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setTicker(title)
                .setContentText(msg)
                .setSmallIcon(2131231313)
                .setLargeIcon(BitmapFactory.decodeResource(activity.getResources(), iconResId))
                .setGroupSummary(false)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentIntent(contentIntent);

        final int messageCount = NotificationRegistry.getMessageCount(this);
        // Zero means no message is recorded yet for this id, so only a post made before any
        // message is added plays the default sound.
        if (messageCount == 0) {
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        // Progress is messageCount as a percentage of total. For example, 3 of 4 gives
        // (int)(300/4f) = 75. Progress is skipped when total is 1 or less, or when nothing is
        // recorded.
        if (total > 1 && messageCount > 0)
            mBuilder.setProgress(100, (int) (messageCount * 100f / total), false);


        // Reposting under the same id replaces this instance's earlier notification instead of
        // stacking a new one.
        mNotificationManager.notify(notificationId, mBuilder.build());
        // Group summaries are posted only from Android N. The fixed id 100 means all instances
        // share one summary, and each post replaces it.
        if (sdkVersion >= Build.VERSION_CODES.N) {
            mNotificationManager.notify(100, summaryBuilder.build());
        }
    }

    public void showWithCallback(Context activity, String title, String msg) {
        Intent callbackActivity = new Intent(activity, NotificationListActivity.class);
        callbackActivity.putExtra("com.sg.norsalor.cl.http.NOTIVICATION_CALLBACK", this);
        // Setting the id as the action makes intents from different instances unequal under Intent
        // matching, which ignores extras.
        callbackActivity.setAction(notificationId + "");
        int requestCode = this.notificationId;
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this request code and builds a
        // new one that carries the current extra.
        PendingIntent contentIntent = PendingIntent.getActivity(activity, requestCode, callbackActivity, PendingIntent.FLAG_CANCEL_CURRENT);
        postNotification(activity, title, msg, contentIntent);
    }
}
