/*
 * Fixed policy that reads no settings: GPS reports true, and network and ready report false, on
 * every call.
 */
package app.location.policy;

import android.content.Context;

import com.sg.norsalor.common.gps.LocationFetcher;

public class ForcedLocationPolicy extends LocationFetcher {
	public ForcedLocationPolicy(Context context) {
		super(context);
	}

	@Override
	public boolean isGpsAvailable() {
		return true;
	}

	@Override
	public boolean isNetworkAvailable() {
		return false;
	}

	@Override
	public boolean isLocationReady() {
		return false;
	}
}
