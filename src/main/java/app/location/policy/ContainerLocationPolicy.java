/*
 * Location policy for container documents, read from two settings on each call. The
 * forced-location string gives the GPS flag. The control-type number gives network when it is 2
 * and ready when it is 1, so both stay false when it is null or any other number.
 */
package app.location.policy;

import android.content.Context;

import app.sales.ServiceLocator;
import app.service.SettingsService;

import com.sg.norsalor.common.gps.LocationFetcher;

public class ContainerLocationPolicy extends LocationFetcher {
    private SettingsService settings;

    public ContainerLocationPolicy(Context context) {
        super(context);
        settings = ServiceLocator.getSettingsService();
    }

    @Override
    public boolean isGpsAvailable() {
        // Only the text "true", in any letter case, forces GPS.
        return Boolean.valueOf(settings.getSettingString("ForceLocationForContainerDocument"));
    }

    @Override
    public boolean isNetworkAvailable() {
        final Long lValue = settings.getSettingLong("LocationControlTypeForContainerDocument");
        // Settings are read again on every call, so a change takes effect without building a new
        // policy.
        return lValue != null && lValue == 2;
    }

    @Override
    public boolean isLocationReady() {
        final Long lValue = settings.getSettingLong("LocationControlTypeForContainerDocument");
        return lValue != null && lValue == 1;
    }
}
