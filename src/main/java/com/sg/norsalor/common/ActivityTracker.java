package com.sg.norsalor.common;

import app.util.EmptyActivityLifecycleCallbacks;

import android.app.Activity;

import androidx.annotation.NonNull;

/**
 * Keeps the application's current activity pointing at the last started, not yet stopped,
 * activity.
 */
class ActivityTracker extends EmptyActivityLifecycleCallbacks {
	@Override
	public void onActivityStarted(@NonNull Activity activity) {
		DistributionApplication.getInstance().setCurrentActivity(activity);
	}

	@Override
	public void onActivityStopped(@NonNull Activity activity) {
		// Clears only if the stopping activity is still current, since the next one's start may
		// already have replaced it.
		if (activity.equals(DistributionApplication.getInstance().getCurrentActivity())) {
			DistributionApplication.getInstance().setCurrentActivity(null);
		}
	}
}
