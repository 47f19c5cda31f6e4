/*
 * A distribution policy that keeps every distribution settings check but reports itself bypassed.
 */
package app.location.policy;

import android.content.Context;

public class AlwaysLocationPolicy extends DistributionLocationPolicy {

	public AlwaysLocationPolicy(Context context) {
		super(context);
	}

	@Override
	public boolean isBypassed() {
		return true;
	}

}
