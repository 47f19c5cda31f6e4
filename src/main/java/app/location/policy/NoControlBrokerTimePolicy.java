/*
 * Keeps the broker-time GPS setting but forces network and ready to false, so the control-type
 * setting is never read.
 */
package app.location.policy;

import android.content.Context;

public class NoControlBrokerTimePolicy extends BrokerTimeLocationPolicy {

	public NoControlBrokerTimePolicy(Context context) {
		super(context);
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
