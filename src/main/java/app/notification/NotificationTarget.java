/*
 * Contract for an object that posts notifications under its own id, showing text given directly or
 * by string resource, and reporting how many messages it expects.
 */
package app.notification;

import android.content.Context;
import android.content.Intent;

public interface NotificationTarget {
    void showMessage(Context context, String message);

    void showTitleRes(Context context, int titleId, int msgId);

    boolean isEnabled();

    int getNotificationId();

    void showResourceMessage(Context context, int messageId);

    void showWithIntent(Context context, String title, String msg, Intent activity);

    int getTotal();
}
