/*
 * Customer policy: GPS follows the ForceLocationForCustomer string setting. Network and ready
 * report false whatever the settings say, so this policy reads no control-type setting.
 */
package app.location.policy;

import android.content.Context;

import app.sales.ServiceLocator;
import app.service.SettingsService;

import com.sg.norsalor.common.gps.LocationFetcher;

public class CustomerLocationPolicy extends LocationFetcher {
	private SettingsService settings;

	public CustomerLocationPolicy(Context context) {
		super(context);
		settings = ServiceLocator.getSettingsService();
	}

	@Override
	public boolean isGpsAvailable() {
		return Boolean.valueOf(settings.getSettingString("ForceLocationForCustomer"));
	}

	@Override
	public boolean isNetworkAvailable() {
		// Fixed false: no control-type setting exists for customers here.
		return false;
	}

	@Override
	public boolean isLocationReady() {
		return false;
	}

}
