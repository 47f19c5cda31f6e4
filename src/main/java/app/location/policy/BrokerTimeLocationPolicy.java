/*
 * Reads the broker-time-with-customer settings to tell the inherited LocationFetcher what kind of
 * location control applies. The GPS flag comes from a string setting. The network and ready flags
 * both come from one numeric control-type setting, where 2 selects network and 1 selects ready.
 */
package app.location.policy;

import android.content.Context;

import app.sales.ServiceLocator;
import app.service.SettingsService;

import com.sg.norsalor.common.gps.LocationFetcher;

public class BrokerTimeLocationPolicy extends LocationFetcher {
	private SettingsService settings;

	public BrokerTimeLocationPolicy(Context context) {
		super(context);
		settings = ServiceLocator.getSettingsService();
	}

	@Override
	public boolean isGpsAvailable() {
		// Boolean.valueOf gives true only for the text "true" in any letter case, so a missing or
		// other value means false.
		return Boolean.valueOf(settings.getSettingString("HandHeldBrokerTimeWithCustomerIsManadatory"));
	}

	@Override
	public boolean isNetworkAvailable() {
		final Long lValue = settings.getSettingLong("HandheldLocationControlTypeForBrokerTimeWithCutomer");
		// A missing setting matches neither type, and the Long is unboxed only after the null
		// check.
		return lValue != null && lValue == 2;
	}

	@Override
	public boolean isLocationReady() {
		final Long lValue = settings.getSettingLong("HandheldLocationControlTypeForBrokerTimeWithCutomer");
		return lValue != null && lValue == 1;
	}
}
