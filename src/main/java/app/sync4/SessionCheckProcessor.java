/*
 * Ends the server session by calling logout when a user is logged in, and reports the outcome to
 * the listener. When nobody is logged in, execute returns without calling the listener at all.
 * Success reports code 1, and any failure reports code 2 with the exception and a null Intent.
 * Only unexpected exceptions are also written to the XML logger.
 */
package app.sync4;

import app.http.ProcessorStarter;
import app.http.ResultListener;
import app.logging.XmlLogger;
import app.notification.NotificationTarget;
import app.session.ServerSession;
import app.session.ServiceLocator;
import app.util.SessionManager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sg.norsalor.cl.http.CommunicationException;

public class SessionCheckProcessor implements ProcessorStarter {

	public static final String TAG = SessionCheckProcessor.class.getSimpleName();

	private ResultListener callback;
	private boolean notify = false;
    private ServerSession api = ServiceLocator.getInstance();
    private Context context;
    private NotificationTarget notification;

	public SessionCheckProcessor(Context context, Intent input) {
		this.context = context;
		notification = (NotificationTarget) input.getSerializableExtra("com.sg.norsalor.cl.http.NOTIVICATION_CALLBACK");
		// The NotificationTarget extra has to be present, since its enabled flag is read here.
		notify = notification.isEnabled();
	}

    @Override
    public void execute(ResultListener callback, boolean showNotification) {
		this.callback = callback;
		
		SessionManager sessionManager = SessionManager.getInstance();
		// Without a logged-in user, the server call is skipped and the listener is not notified.
		if (!sessionManager.isLoggedIn()) {
			// no need to check session here
			return;
		}

        try {
            api.logout(context);
            callback.onSuccess(1, null);
			
		} catch (CommunicationException e) {
			Log.e(TAG, "Communication failed.", e);
			// Communication failures are logged only to logcat before the listener is told.
			callback.onFailureWithIntent(2, e, null);
		} catch (Exception e) {
			Log.e(TAG, "Unhandled Error.", e);
			XmlLogger.getLogger().logError("Communication failed", null, e);
			callback.onFailureWithIntent(2, e, null);
		}
	}

}
