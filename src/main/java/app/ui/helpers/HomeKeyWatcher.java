/*
 * Turns the system broadcast sent when system dialogs close into listener callbacks. register()
 * installs an inner receiver for that action. The receiver reads the broadcast's reason extra and
 * calls onHomeKeyPressed for homekey and onRecentAppsPressed for recentapps, ignoring every other
 * reason. Calls to register should be paired with unregister, which drops the receiver so the next
 * register builds a new one. The listener is read on each broadcast, so it can be set or replaced
 * at any time.
 */
package app.ui.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

public class HomeKeyWatcher {
    private Context context;
    private HomeKeyListener listener;
    private IntentFilter filter;
    private CloseDialogReceiver receiver;

    public interface HomeKeyListener {
        public void onHomeKeyPressed();

        public void onRecentAppsPressed();
    }

    public void setListener(HomeKeyListener listener) {
        this.listener = listener;
    }

    public HomeKeyWatcher(Context context) {
        this.context = context;
        this.filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void register() {
        // An existing receiver is reused instead of being replaced.
        if (receiver == null)
            receiver = new CloseDialogReceiver();
        // Registered with the context, so the system's close-system-dialogs broadcasts are received.
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Does nothing when no receiver is held. Clearing the field lets a later register start fresh.
     */
    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    class CloseDialogReceiver extends BroadcastReceiver {
        final String reasonKey = "reason";
        final String globalActionsReason = "globalactions";
        final String recentAppsReason = "recentapps";
        final String homeKeyReason = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                final String reason = intent.getStringExtra(reasonKey);
                // A broadcast without a reason, or one arriving before a listener is set, is
                // dropped.
                if (reason != null && listener != null) {
                    if (reason.equals(homeKeyReason)) {
                        listener.onHomeKeyPressed();
                    } else if (reason.equals(recentAppsReason)) {
                        listener.onRecentAppsPressed();
                    }
                }
            }
        }
    }

}
