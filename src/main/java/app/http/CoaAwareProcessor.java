/*
 * Wraps RequestProcessor.execute with a session check: unless the intent's CALL_THROUGH_COA flag
 * is true, a logged-out session ends the call quietly, with no listener callback and no status
 * change.
 */
package app.http;

import app.util.SessionManager;

import android.content.Context;
import android.content.Intent;

public abstract class CoaAwareProcessor<C, S, R> extends RequestProcessor<C, S, R> {

    public CoaAwareProcessor(final Context context, final Intent intent) {
        super(context, intent);
    }

    @Override
    public void execute(final ResultListener activity, final boolean sendNotification) {
        // Calls routed through COA skip the login check.
        if (!intent.getBooleanExtra("CALL_THROUGH_COA", false)) {
            if (!SessionManager.getInstance().isLoggedIn()) {
                return;
            }
        }
        super.execute(activity, sendNotification);
    }
}
