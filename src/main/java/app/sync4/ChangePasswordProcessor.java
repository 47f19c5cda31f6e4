/*
 * Changes the current user's password by performing a server login that carries both the old and
 * the new password, then reports the outcome to a ResultListener. The constructor reads both
 * passwords from the launching Intent. execute clears the dispatcher cache, builds a device id
 * from the current user's server key and the Android id, and calls login with both passwords.
 * Success reports code 1, and every caught failure reports code 2 with the exception.
 */
package app.sync4;

import app.http.ProcessorStarter;
import app.http.ResultListener;
import app.logging.XmlLogger;
import app.session.ServerSession;
import app.session.ServiceLocator;
import app.dispatch.ServiceDispatcher;
import app.util.AppUtils;
import app.util.SessionManager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.LoginException;

public class ChangePasswordProcessor implements ProcessorStarter {

    protected static final String TAG = ChangePasswordProcessor.class.getSimpleName();
    private ServerSession api = ServiceLocator.getInstance();
    private Context context;
    
    private String oldPassword;
	private String newPassword;
    
    public ChangePasswordProcessor(Context context, Intent input) {
        this.context = context;
        oldPassword = input.getStringExtra("OLD_PASSWORD");
        newPassword = input.getStringExtra("NEW_PASSWORD");
    }
    
    @Override
    public void execute(ResultListener callback, boolean showNotification) {
        ServiceDispatcher.resetCache();
        try {
            // The device id has the form serverKey_androidId, so a user key of 42 and an Android
            // id of abc123 give "42_abc123". A missing current user throws here and ends in the
            // generic catch as failure 2.
            String deviceID = SessionManager.getInstance().getCurrentUser().getSrvPk().toString()
                    + "_" + AppUtils.getAndroidId(context);
            
            api.login(context, deviceID, oldPassword, newPassword);
            callback.onSuccess(1, null);

        } catch(CommunicationException e) {
            Log.e(TAG, "Communication failed.", e);
            callback.onFailure(2, e);
        } catch(LoginException e) {
            Log.e(TAG, "Login failed.", e);
            callback.onFailure(2, e);
        } catch(Exception e) {
            XmlLogger.getLogger().logError("Login failed", null, e);
            Log.e(TAG, "Unhandled Error.", e);
            callback.onFailure(2, e);
        }
    }
}
