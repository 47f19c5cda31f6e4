/*
 * Persists the server key of the last logged-in user in private SharedPreferences and turns it
 * back into a UserData through the user service.
 */
package user.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.data.UserData;

import app.sales.ServiceLocator;

public class UserSessionPrefs {

    public static String PREFS_NAME = "UserMessageSharedPrefs";
    public static String LAST_LOGGED_IN_USER_KEY = "LastLoggedInUserSrvPk";

    public static UserData getLoggedInUser(Context context) {
        UserData userData = null;
        try {
            // Returns null when the lookup throws BusinessException.
            userData = ServiceLocator.getUserService().findUserBySrvPk(getLastLoggedInUserId(context));
        } catch (BusinessException ignore) {
        }
        return userData;
    }

    public static Long getLastLoggedInUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to -1 when no id has been saved, and getLoggedInUser passes that -1 straight to
        // findUserBySrvPk.
        return prefs.getLong(LAST_LOGGED_IN_USER_KEY, -1);
    }

    public static void saveLastLoggedInUserId(Context context, Long userSrvPk) {

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // putLong takes a primitive long, so a null userSrvPk throws NullPointerException while
        // unboxing.
        editor.putLong(LAST_LOGGED_IN_USER_KEY, userSrvPk);

        // commit writes the change to storage before returning, unlike apply.
        editor.commit();
    }
}
