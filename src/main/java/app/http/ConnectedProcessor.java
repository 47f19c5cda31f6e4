/*
 * Adds a login gate to BaseHttpProcessor.execute: with no logged-in session the listener gets
 * onFailure with code 2 and a null error, and nothing else runs.
 */
package app.http;

import app.util.SessionManager;

import android.content.Context;
import android.content.Intent;

public abstract class ConnectedProcessor<C, S> extends BaseHttpProcessor<C, S> {


    public ConnectedProcessor(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    public void execute(ResultListener initiator, boolean reportError) {
        if (!SessionManager.getInstance().isLoggedIn()) {
            initiator.onFailure(2, null);
            return;
        }
        super.execute(initiator, reportError);
    }
}
