package app.location.policy;

import android.content.Context;

import app.sales.ServiceLocator;
import app.service.SettingsService;

import com.sg.norsalor.common.gps.LocationFetcher;

/**
 * Location rules for hot sales, read from settings on each call.
 */
public class HotSalesLocationPolicy extends LocationFetcher {
	private SettingsService settings;

	public HotSalesLocationPolicy(Context context) {
		super(context);
		settings = ServiceLocator.getSettingsService();
	}

	@Override
	public boolean isGpsAvailable() {
		// Null or any text other than "true" in any letter case yields false.
		return Boolean.valueOf(settings.getSettingString("ForceLocationForHotSales"));
	}

	@Override
	public boolean isNetworkAvailable() {
		// Value 2 enables network and 1 enables readiness; null disables both.
		final Long lValue = settings.getSettingLong("LocationControlTypeForHotSales");
		return lValue != null && lValue == 2;
	}

	@Override
	public boolean isLocationReady() {
		final Long lValue = settings.getSettingLong("LocationControlTypeForHotSales");
		return lValue != null && lValue == 1;
	}
}
