/*
 * Collection policy driven by settings. GPS is forced when ForceLocationForCollection reads
 * "true". LocationControlTypeForCollection picks network (2) or ready (1), and any other value or
 * a missing value turns both off.
 */
package app.location.policy;

import android.content.Context;

import app.sales.ServiceLocator;
import app.service.SettingsService;

import com.sg.norsalor.common.gps.LocationFetcher;

public class CollectionLocationPolicy extends LocationFetcher {
	private SettingsService settings;

	public CollectionLocationPolicy(Context context) {
		super(context);
		settings = ServiceLocator.getSettingsService();
	}

	@Override
	public boolean isGpsAvailable() {
		return Boolean.valueOf(settings.getSettingString("ForceLocationForCollection"));
	}

	@Override
	public boolean isNetworkAvailable() {
		final Long lValue = settings.getSettingLong("LocationControlTypeForCollection");
		// A value of 2 turns this on, and the same setting at 1 turns on isLocationReady instead,
		// so the two are never both true.
		return lValue != null && lValue == 2;
	}

	@Override
	public boolean isLocationReady() {
		final Long lValue = settings.getSettingLong("LocationControlTypeForCollection");
		return lValue != null && lValue == 1;
	}
}
