package com.sg.norsalor.common.gps;

import app.model2.LocationRecord;
import app.model2.NamedEntry;

import app.location.policy.LocationCallback;

import app.location.ui.AppPermissions;
import app.location.ui.RuntimePermissionsHelper;

import app.location2.LocationHelper;

import app.service.StockService;

import app.sales.ServiceLocator;
import map.route.DistanceCalculator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;
import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.common.DistributionApplication;
import com.sg.norsalor.ui.base.BaseActivity;

/**
 * Bridges LocationService results to caller callbacks, one foreground and one background slot.
 */
public abstract class LocationFetcher implements LocationResultReceiver.ResultCallback {

    private Context context;
    private LocationResultReceiver resultReceiver;
    private LocationManager locationManager;
    /**
     * Static, so a newer request from any instance replaces a pending callback of the same kind.
     */
    private static LocationCallback activeCallback;
    private static LocationCallback backgroundCallback;

    public LocationFetcher(Context context) {
        this.context = context;
        resultReceiver = new LocationResultReceiver(new Handler());
        resultReceiver.setListener(this);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Returns null for a null location; the provider lookup uses the entry sort key, and null when
     * none matches.
     */
    public static LocationRecord buildLocationData(Location location) {
        if (location == null) return null;

        StockService stockService = ServiceLocator.getStockService();
        LocationRecord locationRecord = new LocationRecord();
        String type = null;
        for (NamedEntry locationType : stockService.listLookups("LOCATION_PROVIDER_TYPE")) {
            if (locationType.getName().equalsIgnoreCase(location.getProvider())) {
                type = locationType.getSortKey();
                break;
            }
        }
        locationRecord.setLatitude(location.getLatitude());
        locationRecord.setLongitude(location.getLongitude());
        locationRecord.setAccuracy((double) location.getAccuracy());
        NamedEntry locationProviderTypeNamedEntry = stockService.findAddress("LOCATION_PROVIDER_TYPE", type);
        // Status code "1" is always used for fetched locations.
        NamedEntry locationStatusTypeNamedEntry = stockService.findAddress("LOCATION_STATUS_TYPE", "1");
        locationRecord.setProviderType(locationProviderTypeNamedEntry);
        locationRecord.setStatus(locationStatusTypeNamedEntry);

        return locationRecord;
    }

    private void dismissProgressDialog() {
        Intent intent = new Intent("com.sg.norsalor.DISMISS_PROGRESS_DIALOG");
        LocalBroadcastManager.getInstance(DistributionApplication.getInstance()).sendBroadcast(intent);
    }

    @Override
    public void onResult(int resultCode, Bundle resultData) {
        // Each slot fires at most once and is cleared, so a late second result reaches no one.
        LocationModel locationModel = resultData.getParcelable("location");
        if (activeCallback != null) {
            // The progress dialog is dismissed only for the foreground request that showed it.
            dismissProgressDialog();
            activeCallback.onLocationChanged(locationModel);
            activeCallback = null;
        }

        if (backgroundCallback != null) {
            backgroundCallback.onLocationChanged(locationModel);
            backgroundCallback = null;
        }
    }

    public abstract boolean isGpsAvailable();

    public abstract boolean isNetworkAvailable();

    private void showErrorMessage() {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showProgressDialog(R.string.progressbar_title_loading_gps);
        }
    }

    public boolean isBypassed() {
        return false;
    }

    public abstract boolean isLocationReady();

    /**
     * b true means an interactive request with a progress dialog and prompts for GPS and
     * permissions.
     */
    public boolean requestLocation(final LocationCallback callback, boolean b) {
        if (b) {
            showErrorMessage();
            activeCallback = callback;
        } else
            backgroundCallback = callback;

        boolean locationEnabled = AppPermissions.LOCATION_PERMISSIONS.isGranted(context);

        // Background requests skip these checks and fall through to the provider checks below.
        if (b) {
            if (!LocationHelper.ensureGpsEnabled(context)) {
                dismissProgressDialog();
                return false;
            }

            if (!locationEnabled) {
                dismissProgressDialog();
                // Assumes the context is an Activity whenever b is true; otherwise the cast
                // throws.
                RuntimePermissionsHelper.INSTANCE.showForcedPermissionsDialog(((Activity) context),
                        RuntimePermissionsHelper.INSTANCE.getMissingPermissions(context));
                return false;
            }
        }

        boolean gpsIsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER),
                isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        Intent intent = new Intent(context, LocationService.class);
        intent.putExtra("receiver", resultReceiver);
        // Either provider being on starts the same service; which one supplies the fix is up to
        // the fused API.
        if (gpsIsEnabled && locationEnabled) {
            context.startService(intent);
        } else if (isNetworkEnabled && locationEnabled)
            context.startService(intent);
        else if (locationEnabled) {
            dismissProgressDialog();
            if (b) activeCallback = null; else backgroundCallback = null;
            LocationModel locationModel = new LocationModel();
            locationModel.setLocation(null);
            locationModel.setErrorMessage(context.getString(R.string.noNetwork));
            callback.onLocationChanged(locationModel);
        } else {
            dismissProgressDialog();
            if (b) activeCallback = null; else backgroundCallback = null;
            LocationModel locationModel = new LocationModel();
            locationModel.setLocation(null);
            locationModel.setErrorMessage(context.getString(R.string.locationServiceOff));
            callback.onLocationChanged(locationModel);
        }
        // True means a result was started or delivered, false that the user was prompted instead.
        return true;
    }

    public boolean isWithinRadius(LocationRecord locationRecord, LocationRecord customerLocation) throws
            BusinessException {
        if (locationRecord != null && customerLocation != null) {
            Location location = new Location("");
            location.setLatitude(locationRecord.getLatitude());
            location.setLongitude(locationRecord.getLongitude());
            return isWithinControlRadius(location, customerLocation);
        } else
            return false;
    }

    /**
     * Compares straight-line distance with the LocationControlRaduis setting, in the units
     * computeDistance returns; a missing setting throws.
     */
    public boolean isWithinControlRadius(Location visitorLocation, LocationRecord customerLocation) throws BusinessException {
        if (visitorLocation == null || customerLocation == null)
            return false;

        Long maxAllowedRadius = ServiceLocator.getSettingsService().getSettingLong("LocationControlRaduis");
        if (maxAllowedRadius == null)
            throw new BusinessException(R.string.missingLocationrRadius);

        Double distance = DistanceCalculator.computeDistance(
                new LatLng(visitorLocation.getLatitude(), visitorLocation.getLongitude()),
                new LatLng(customerLocation.getLatitude(), customerLocation.getLongitude()));

        return maxAllowedRadius >= distance;
    }
}
