/*
 * On receive, this class sets up tour rules, asks the forced-location policy for a location, and
 * saves whatever location the policy delivers as a tracking record through the location helper.
 */
package app.location;

import app.location.policy.ForcedLocationPolicy;
import app.location2.LocationHelper;
import app.tour.TourRules;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.common.gps.LocationModel;

public class LocationSaveReceiver implements LocationReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        TourRules.setup(context);
        ForcedLocationPolicy forcedPolicy = new ForcedLocationPolicy(context);
        // Nothing is stored until the policy calls this callback with a location.
        forcedPolicy.requestLocation(location -> handleLocation(context, location), false);
    }

    private void handleLocation(Context context, LocationModel location) {
        persistLocation(context, location);
    }

    /**
     * Public, so a caller that already holds a location can store it without making a new request.
     */
    public void persistLocation(Context context, LocationModel location) {
        LocationHelper.saveLocationTrackingRecord(location, context);
    }
}
