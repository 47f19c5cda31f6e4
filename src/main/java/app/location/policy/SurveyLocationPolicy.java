package app.location.policy;

import android.content.Context;

import app.sales.ServiceLocator;
import app.service.SettingsService;

import com.sg.norsalor.common.gps.LocationFetcher;

/**
 * Survey policy: ForceLocationForSurvey decides GPS. LocationControlTypeForSurvey selects network
 * at 2 or ready at 1, and neither when it is missing or holds another number. Each call reads the
 * setting afresh.
 */
public class SurveyLocationPolicy extends LocationFetcher {
	private SettingsService settings;

	public SurveyLocationPolicy(Context context) {
		super(context);
		settings = ServiceLocator.getSettingsService();
	}

	@Override
	public boolean isGpsAvailable() {
		return Boolean.valueOf(settings.getSettingString("ForceLocationForSurvey"));
	}

	@Override
	public boolean isNetworkAvailable() {
		final Long lValue = settings.getSettingLong("LocationControlTypeForSurvey");
		return lValue != null && lValue == 2;
	}

	@Override
	public boolean isLocationReady() {
		final Long lValue = settings.getSettingLong("LocationControlTypeForSurvey");
		// Setting 3 or null: false here and in isNetworkAvailable.
		return lValue != null && lValue == 1;
	}
}
