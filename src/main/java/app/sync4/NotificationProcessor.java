/*
 * Re-initializes the server session for the current user and records the outcome in a volatile
 * state field that another thread can wait on. execute clears the dispatcher cache, sets the state
 * to pending, calls initialize with a device id and the stored password, and then moves the state
 * to success or failed. On failure it shows an error through the NotificationTarget taken from the
 * Intent, but only when that target is enabled; when showNotification is set, the message is also
 * recorded in the NotificationRegistry. waitWhileIdle blocks until execute leaves the pending
 * state.
 */
package app.sync4;

import app.http.ProcessorStarter;
import app.http.ResultListener;
import app.logging.XmlLogger;
import app.dispatch.ServiceDispatcher;
import app.notification.NotificationRegistry;
import app.notification.NotificationTarget;
import app.session.ServerSession;
import app.session.ServiceLocator;
import app.util.AppUtils;
import app.util.SessionManager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.concurrent.locks.LockSupport;

import com.sg.norsalor.R;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.LoginException;

public class NotificationProcessor implements ProcessorStarter {
	/**
	 * Left uninitialized, so it is 0. Success is 1 and failure is 2, the same codes passed to the
	 * listener.
	 */
	public static int STATE_PENDING;
	public static int STATE_SUCCESS = 1;
	public static int STATE_FAILED = 2;
	
	public static final String TAG = NotificationProcessor.class.getSimpleName();

	private ResultListener callback;
	private ServerSession api = ServiceLocator.getInstance();
	private boolean notify = false;
	/**
	 * Volatile so that a thread looping in waitWhileIdle sees the change made by execute.
	 */
	private volatile int state = STATE_PENDING;
	private Context context;
	private NotificationTarget notification;

	public NotificationProcessor(Context ctx, Intent input) {
		this.context = ctx;
		notification = (NotificationTarget) input.getSerializableExtra("com.sg.norsalor.cl.http.NOTIVICATION_CALLBACK");
		// The target has to be present in the Intent, and its enabled flag decides whether errors
		// are shown at all.
		notify = notification.isEnabled();
	}

	@Override
	public void execute(ResultListener callback, boolean showNotification) {
		this.callback = callback;
		// do our stuff here, that is:
		// try to make api.initialize() call and handle exceptions properly
		// in success and failure cases.

		ServiceDispatcher.resetCache();
		state = STATE_PENDING;

		try {
			String deviceID = SessionManager.getInstance().getCurrentUser().getSrvPk().toString()
					+ "_" + AppUtils.getAndroidId(context);
			api.initialize(context, deviceID, SessionManager.getInstance().getCurrentUser().getPassword());
			// The listener hears of success before the state changes, so a waiting thread is
			// released only after onSuccess returns.
			callback.onSuccess(1, null);
			state = STATE_SUCCESS;

		} catch (CommunicationException e) {
			state = STATE_FAILED;
			Log.e(TAG, "Communication failed.", e);
			// The exception's error code is used as a string resource id for the message shown.
			notifyErrorResource(e.getErrorCode(), showNotification);
			callback.onFailure(2, e);
		} catch (LoginException e) {
			state = STATE_FAILED;
			Log.e(TAG, "Login failed.", e);
			notifyErrorResource(e.getErrorCode(), showNotification);
			callback.onFailure(2, e);
		} catch (Exception e) {
			state = STATE_FAILED;
			XmlLogger.getLogger().logError("Login failed", null, e);
			Log.e(TAG, "Unhandled Error.", e);
			// Unexpected exceptions carry no code, so a fixed login-failed resource is shown
			// instead.
			notifyErrorResource(R.string.app_login_failed, showNotification);
			callback.onFailure(2, e);
		}
	}

	public int getState() {
		return state;
	}

	protected void notifyErrorResource(int messageResId, boolean showNotification) {
		notifyErrorMessage(context.getString(messageResId), showNotification);
	}
	
	protected void notifyErrorMessage(String message, boolean showNotification) {
		if (notify) {
			if (showNotification) {
				// Registers the message only when the caller asked for a notification; the message
				// is still shown on screen below.
				NotificationRegistry.addMessage(notification, message);
			}
			showMessage(message);
		}
	}

	protected void showMessage(String message) {
		if (notify) {
			notification.showMessage(context, message);
		}
	}
	
	public void setState(int state) {
		this.state = state;
	}
	
	protected void setNotify(boolean notify) {
		this.notify = notify;
	}
	
	/**
	 * Waits, a millisecond at a time, until the state is no longer pending.
	 */
	public void waitWhileIdle() {
		while (state == STATE_PENDING) LockSupport.parkNanos(1000000L);
	}
	
}
