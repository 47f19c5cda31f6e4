/*
 * Fixed policy that reads no settings: network reports true, and GPS and ready report false.
 */
package app.location.policy;

import android.content.Context;

import com.sg.norsalor.common.gps.LocationFetcher;

public class RequiredLocationPolicy extends LocationFetcher {
	public RequiredLocationPolicy(Context context) {
		super(context);
	}

	@Override
	public boolean isGpsAvailable() {
		return false;
	}

	@Override
	public boolean isNetworkAvailable() {
		return true;
	}

	@Override
	public boolean isLocationReady() {
		return false;
	}
}
