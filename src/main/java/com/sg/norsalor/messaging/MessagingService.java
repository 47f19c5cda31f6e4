/*
 * Background worker that, for each delivered intent, decides whether to ask the server for the
 * user's new messages. It checks the current hour against an update window read from settings,
 * then requires a network connection. When no user is held in the in-memory session but one is
 * stored in preferences, it puts that user's sales-office entry into the session. The request is
 * queued through the REST controller only if either user has a non-empty password.
 */
package com.sg.norsalor.messaging;

import app.model2.UserLocationPeriod;

import app.util.UserSession;
import app.util.DateTimeUtils;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.Nullable;

import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.data.UserData;

import java.util.Calendar;
import java.util.List;

import app.sales.ServiceLocator;

import app.util.NetworkConnectivity;

import user.session.UserSessionPrefs;

public class MessagingService extends IntentService {

	public MessagingService() {
		super("MessagingService");
	}

	public static String logTag = MessagingService.class.getSimpleName();

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(logTag, "onCreate()");
	}

	@Override
	protected void onHandleIntent(@Nullable Intent intent) {
		if (intent != null) {
			Long updateMessageIntervalStartTime = ServiceLocator.getSettingsService().getSettingLong("UpdateMessageIntervalStartTime");
			Long updateMessageIntervalEndTime = ServiceLocator.getSettingsService().getSettingLong("UpdateMessageIntervalEndTime");
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(DateTimeUtils.getCurrentTimeMillis());
			int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
			// Outside the configured update window: stop without fetching
			if(updateMessageIntervalStartTime!=null||updateMessageIntervalEndTime!=null) {
				// If either bound is missing the service stops, so with only one setting present
				// no fetch happens. Both bounds are inclusive: with start 8 and end 18, hour 7
				// stops (8 > 7), hour 18 proceeds and hour 19 stops.
				if ((updateMessageIntervalStartTime == null || updateMessageIntervalStartTime.intValue() > hourOfDay) || (updateMessageIntervalEndTime == null || updateMessageIntervalEndTime.intValue() < hourOfDay)) {
					stopSelf();
					return;
				}
			}
			if (!NetworkConnectivity.INSTANCE.isNetworkConnected(this))
				return;
			UserData currentUser = UserSession.getInstance().getCurrentUser();
			UserData loggedInUser = UserSessionPrefs.getLoggedInUser(this);
			if (currentUser == null && loggedInUser != null) {
				if (findUserSession(loggedInUser) != null) {
					UserSession.getInstance().setUserSalesOffice(findUserSession(loggedInUser));
				}
			}
			// currentUser still holds the value read before the restore above, so on a run without
			// a session the stored user's password decides here.
			if ((currentUser != null && currentUser.getPassword() != null && !currentUser.getPassword().isEmpty()) || (loggedInUser != null && loggedInUser.getPassword() != null && !loggedInUser.getPassword().isEmpty())) {
				RestServiceController.getInstance().sendInBackground(this, null, "ACTION_TYPE_GET_USER_NEW_MESSAGES");
			}
		}
	}
	/**
	 * Scans the catalog's sales-office list and returns the first entry whose user id equals the
	 * given user's id, or null when none matches.
	 */
	private UserLocationPeriod findUserSession(UserData userDate){
		List<UserLocationPeriod> userLocationPeriods = ServiceLocator.getCatalogService().listUserSalesOffices();
		for (UserLocationPeriod salesOffice : userLocationPeriods)
			if (salesOffice.getUser().getId().equals(userDate.getId())) {
				return salesOffice;
			}
		return null;
	}
}
