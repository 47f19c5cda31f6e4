/*
 * Decides whether a device location must be obtained before a caller proceeds, fetches it,
 * validates it and passes a LocationRecord (or null) to a ChangeListener.
 * resolveLocationRequirement turns the tour state, caller flags, an optional ProductRef and the
 * fetcher's network, GPS and readiness answers into a SettingFlag. requestLocationWithOptions and
 * handleLocationRequest act on that flag at once, while checkLocationWithRadius and
 * checkLocationAndProceed resolve it again inside the asynchronous location callback to apply
 * mock-provider, tour-distance and radius checks. Before any fetch, both check methods require
 * high-accuracy location mode and always-available Wi-Fi scanning; if either is missing, a
 * settings dialog replaces the request. Accepted fixes can be stored as SensorReading rows through
 * the save methods, which read tracking settings and lookups via ServiceLocator.
 */
package app.location2;

import app.model2.ProductRef;
import app.model2.LocationRecord;
import app.model2.NamedEntry;
import app.model2.SensorReading;
import app.model2.ServiceOrder;

import app.util.AppUtils;
import app.util.DateTimeUtils;

import app.ui.helpers.TrackerPreferences;
import app.ui.helpers.UiHelper;

import app.location.policy.LocationCallback;

import app.tour.TourRules;

import app.service.SettingsService;

import app.sales.ServiceLocator;

import app.state.ReadinessChecks;

import app.locale.LocaleHelper;

import map.route.DistanceCalculator;

import com.sg.norsalor.common.gps.LocationFetcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.Settings;

import com.google.android.gms.maps.model.LatLng;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.common.gps.LocationModel;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Every member is static and the class keeps no fields besides two constants, so calls share state
 * only through ServiceLocator services and the TrackerPreferences flag used by the tour distance
 * check.
 */
public class LocationHelper {
    /** @see android.provider.Settings.Secure#LOCATION_MODE */
    private static final String LOCATION_MODE = "location_mode";

    /** @see android.provider.Settings.Secure#LOCATION_MODE_HIGH_ACCURACY */
    private static final int LOCATION_MODE_HIGH_ACCURACY = 3;

    /**
     * Check whether location accuracy mode is set to high accuracy.
     *
     * @param context the context
     *
     * @return true, if high accuracy location mode is set, false otherwise
     */
    private static boolean isHighAccuracyLocationMode(Context context) {
        // A null mode, returned when the setting cannot be read, counts as not high accuracy, so
        // ensureHighAccuracyLocation shows its settings dialog in that case too.
        Integer locationMode = getLocationMode(context);

        // The Integer is unboxed only after the null test, so a missing setting yields false
        // instead of an exception.
        return locationMode != null && locationMode == LOCATION_MODE_HIGH_ACCURACY;
    }

    /**
     * Check whether gps provider is enabled.
     *
     * @param context the context
     *
     * @return true, if gps provider is enabled, false otherwise
     */
    public static boolean isGpsProviderEnabled(Context context) {
        // Only the GPS provider is asked, so a device positioning by network alone reports false
        // here; that result gates the high-accuracy check and the retry dialog in both check
        // methods.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Accepts a fix only when its accuracy radius is strictly below the configured threshold and
     * it is under 60 seconds old. Example: accuracy 30 m, fix taken 45 s ago, default threshold 50
     * m gives true; accuracy exactly 50 m gives false because both comparisons are strict. A null
     * location is always rejected.
     */
    public static boolean isLocationAccurateAndRecent(Location location) {
        if (location == null) {
            return false;
        }

        Float acceptableAccuracy = getAcceptableLocationAccuracy();
        // Both readings come from the elapsed-realtime clock in nanoseconds, so wall-clock changes
        // do not affect the age; Math.abs keeps the difference positive whichever value is larger.
        long diff = Math.abs(SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos());
        // Example: a difference of 45,000,000,000 ns converts to 45,000 ms, below the 60,000 ms
        // limit.
        long diffMillis = TimeUnit.MILLISECONDS.convert(diff, TimeUnit.NANOSECONDS);

        // The Float threshold is unboxed here; a non-numeric setting has already failed inside
        // getAcceptableLocationAccuracy before this line.
        return location.getAccuracy() < acceptableAccuracy && diffMillis < 60000L;
    }

    /**
     * Compares the distance between the two records' coordinates, in the units DistanceCalculator
     * returns, against maxDistance inclusively, so a distance equal to the limit counts as within.
     * maxDistance is unboxed and must be non-null.
     */
    public static boolean isWithinDistance(LocationRecord location1, LocationRecord location2, Long maxDistance) {
        double distance = DistanceCalculator.computeDistance(new LatLng(location1.getLatitude(), location1.getLongitude()), new LatLng(location2.getLatitude(), location2.getLongitude()));
        return distance <= maxDistance;
    }

    public static boolean hasLocationTrackingDuration() {
        // True only when the LocationTrackingDuration setting exists and is non-empty; the setting
        // is read once for the null test and again for the length.
        return ServiceLocator.getSettingsService().getSettingString("LocationTrackingDuration") != null && ServiceLocator.getSettingsService().getSettingString("LocationTrackingDuration").length() > 0;
    }

    /**
     * Open the location source settings.
     *
     * @param context the context
     */
    private static void openLocationSettingsPrimary(Context context,
                                                                 DialogInterface dialog,
                                                                 int id) {
        // Bound as the positive action of the optional dialog in showLocationServiceDialog when
        // checkGPSEnabled is true; it opens the system location source settings screen.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

        // The intent carries no new-task flag, so the context that built the dialog is expected to
        // be an Activity.
        context.startActivity(intent);
    }

    private static void openLocationSettingsSecondary(Context context,
                                                    DialogInterface dialog,
                                                    int id) {
        // Positive action of the non-cancelable dialog in showLocationServiceDialog; it opens the
        // same settings screen as the primary variant.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

        context.startActivity(intent);
    }

    private static void openLocationSettingsTertiary(Context context, DialogInterface dialog, int whichButton) {
        // Positive action of the dialog shown by ensureHighAccuracyLocation, again opening the
        // location source settings screen.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

        context.startActivity(intent);
    }

    /**
     * Request current location and deliver result to the given callback.
     *
     * @param listener the listener
     * @param context the context
     * @param locationFetcher the location fetcher
     * @param noLocationRequired whether or not location is required
     * @param forceLocation whether location must be used
     * @param fallbackLocationRecord the fallback location record
     * @param titleID the resource ID of the dialog title
     */
    public static void requestLocation(final ChangeListener listener,
                                       final Context context,
                                       final LocationFetcher locationFetcher,
                                       boolean noLocationRequired,
                                       boolean forceLocation,
                                       final LocationRecord fallbackLocationRecord,
                                       final int titleID) {
        // Delegates with withTour true, so the active-tour rule in resolveLocationRequirement can
        // take effect for this request.
        requestLocationWithOptions(listener,
                                   context,
                                   locationFetcher,
                                   noLocationRequired,
                                   forceLocation,
                                   fallbackLocationRecord,
                                   titleID,
                                   true);
    }

    /**
     * Request current location and deliver result to the given callback.
     *
     * @param listener the listener
     * @param context the context
     * @param locationFetcher the location fetcher
     * @param noLocationRequired whether or not location is required
     * @param forceLocation whether location must be used
     * @param fallbackLocationRecord the fallback location record
     * @param titleID the resource ID of the dialog title
     * @param withTour whether condition on tour should be checked
     */
    public static void requestLocationWithOptions(final ChangeListener listener,
                                                  final Context context,
                                                  final LocationFetcher locationFetcher,
                                                  boolean noLocationRequired,
                                                  boolean forceLocation,
                                                  final LocationRecord fallbackLocationRecord,
                                                  final int titleID,
                                                  boolean withTour) {
        // Resolved with no approver and autoProceed true; with a null approver a non-null fetcher
        // with network gives RADIUS_CHECK_ENABLED, and without network but with a ready location
        // gives RADIUS_CHECK_WARNING.
        SettingFlag locationSetting = resolveLocationRequirement(locationFetcher,
                                                                 noLocationRequired,
                                                                 forceLocation,
                                                                 null,
                                                                 true,
                                                                 withTour);

        // The tour rule leads straight to a live fetch; checkLocationWithRadius resolves the flag
        // again once the fix arrives and applies the tour distance check there.
        if (locationSetting == SettingFlag.LOCATION_REQUIRED_TO_START_WORK_TIME) {
            checkLocationWithRadius(listener,
                                    context,
                                    noLocationRequired,
                                    forceLocation,
                                    locationFetcher,
                                    fallbackLocationRecord,
                                    titleID,
                                    withTour);

            return;
        }

        if (locationSetting == SettingFlag.FORCED) {
            // A forced location is fetched without looking at the fallback record's status.
            checkLocationWithRadius(listener, context, noLocationRequired, forceLocation, locationFetcher, fallbackLocationRecord, titleID, withTour);

            return;
        }

        // The listener receives null at once and the fetcher is never asked for a location.
        if (locationSetting == SettingFlag.LOCATION_NOT_REQUIRED) {
            listener.onChange(null);

            return;
        }

        // Given the earlier returns, only the two radius flags reach this test.
        if (noLocationRequired || (forceLocation && !locationFetcher.isBypassed())) {
            listener.onChange(null);
        } else {
            // A restricted fallback record, one whose status sort key is "2", always leads to a
            // live fetch, ahead of the RADIUS_CHECK_ENABLED refusal below.
            boolean isRestricted = isRestrictedLocation(fallbackLocationRecord);

            if (isRestricted) {
                checkLocationWithRadius(listener, context, noLocationRequired, forceLocation, locationFetcher, fallbackLocationRecord, titleID, withTour);
            } else if (locationSetting == SettingFlag.RADIUS_CHECK_ENABLED) {
                // With RADIUS_CHECK_ENABLED and an unrestricted fallback record the request ends
                // in an error dialog and the listener is never called.
                UiHelper.showErrorDialog(context, titleID, 2131888505);
            } else if (locationFetcher.isGpsAvailable()) {
                // Under RADIUS_CHECK_WARNING a location is fetched whenever GPS is reported
                // available.
                checkLocationWithRadius(listener, context, noLocationRequired, forceLocation, locationFetcher, fallbackLocationRecord, titleID, withTour);
            } else {
                if (!isRestricted) {
                    // Without GPS the user may still confirm; the confirm listener is built with a
                    // null model and logLocation false, so it passes buildLocationData(null) to
                    // the listener and saves nothing.
                    UiHelper.showOptionalDialog(context, titleID,
                                                2131888506,
                                                2131888749,
                                                buildLocationConfirmListener(listener, null, false, context),
                                                2131888504,
                                                null);
                }
            }
        }
    }

    /**
     * On a mock-provider fix it shows its own error dialog on the given activity and returns true,
     * so callers only need to return; a null location returns false with no dialog.
     */
    public static boolean isMockLocation(Activity activity, Location location) {
        if (location != null && location.isFromMockProvider()) {
            UiHelper.showErrorDialog(activity, 2131886888, 2131887498);
            return true;
        }

        return false;
    }

    public static boolean isRestrictedLocation(LocationRecord targetLocationRecord) {

        // A non-null record must carry a status with a non-null sort key, since both are
        // dereferenced. Example: a status sort key of "2" gives true, any other key gives false,
        // and a null record gives false.
        return targetLocationRecord != null && targetLocationRecord.getStatus().getSortKey().equals("2");
    }

    /**
     * Reads AcceptableLocationAccuracy as meters and falls back to 50 m when it is unset or empty;
     * a non-numeric value makes Float.valueOf throw NumberFormatException, which reaches the
     * caller of isLocationAccurateAndRecent.
     */
    private static Float getAcceptableLocationAccuracy() {
        SettingsService settingsService = ServiceLocator.getSettingsService();
        String acceptableAccuracySetting = settingsService.getSettingString("AcceptableLocationAccuracy");
        if (acceptableAccuracySetting != null && !acceptableAccuracySetting.isEmpty()) {
            return Float.valueOf(acceptableAccuracySetting);   // meters
        }
        return 50.0f;
    }

    /**
     * Returns {minLat, maxLat, minLong, maxLong} in degrees for a radius in meters, using a fixed
     * kilometers-per-degree for latitude and shrinking longitude by cos(latitude). Example: radius
     * 1000 at latitude 60 gives about 0.00904 degrees of latitude and, since one longitude degree
     * spans about 55.29 km there, about 0.01809 degrees of longitude. Values are not wrapped, so
     * near the poles or ±180 longitude they can leave the valid ranges.
     */
    public static double[] getBoundingBox(Location location, int radius) {
        // Kilometers per degree of longitude at this latitude; it approaches zero toward the
        // poles, which makes the longitude half-width grow very large.
        double KM = Math.cos(Math.toRadians(location.getLatitude())) * 110.572833D;
        double latitudeDegree = (radius / 1000D)/110.574235D;
        double longitudeDegree = (radius / 1000D)/KM;

        double minLat = location.getLatitude() - latitudeDegree;
        double maxLat = location.getLatitude() + latitudeDegree;
        double minLong = location.getLongitude() - longitudeDegree;
        double maxLong = location.getLongitude() + longitudeDegree;

        return new double[]{minLat, maxLat, minLong, maxLong};
    }

    /**
     * Gets location mode.
     *
     * @param context the context
     *
     * @return the location mode value or null if not determinable
     */
    private static Integer getLocationMode(Context context) {
        Integer locationMode = null;

        try {
            // Throws SettingNotFoundException when the key is absent, which leaves locationMode
            // null.
            locationMode = Settings.Secure.getInt(context.getContentResolver(), LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            // The failure is only printed; callers treat the null result as a mode other than high
            // accuracy.
            e.printStackTrace();
        }

        return locationMode;
    }

    /**
     * Determine location settings.
     *
     * @param locationFetcher the location fetcher
     * @param noLocationRequired override flag to not require any location
     * @param forceLocation override flag to force location
     * @param approver the approver, may be null
     *
     * @return the location setting
     */
    public static SettingFlag resolveLocationRequirement(LocationFetcher locationFetcher, boolean noLocationRequired, boolean forceLocation, ProductRef approver, boolean autoProceed, boolean withTour) {
        boolean networkAvailable;
        boolean locationReady;
        boolean gpsAvailable;

        //
        // check tour
        if (autoProceed
                && !TourRules.isTourDone()
                && ServiceLocator.getTourBiz().getActiveTour() != null
                && TourRules.isLocationForced()
                && withTour) {
            // The tour rule outranks every caller flag, noLocationRequired included, but fires
            // only when autoProceed and withTour are both true, the tour is not done, an active
            // tour exists and TourRules forces location. The location callbacks resolve again with
            // autoProceed false, so that second pass falls through to the fetcher-based rules.
            return SettingFlag.LOCATION_REQUIRED_TO_START_WORK_TIME;
        }

        // check the presence of location fetcher
        if (locationFetcher != null) {
            // With a fetcher present, noLocationRequired decides the outcome before any fetcher
            // state is read.
            if (noLocationRequired) {
                return SettingFlag.LOCATION_NOT_REQUIRED;
            } else if (!forceLocation || locationFetcher.isBypassed()) {
                // Reached when location is not forced, or when it is forced but the fetcher
                // reports itself bypassed.
                networkAvailable = locationFetcher.isNetworkAvailable();

                if (networkAvailable) {
                    // A non-null approver whose isVisible is false switches to a GPS-only
                    // decision; any other approver, null included, yields RADIUS_CHECK_ENABLED
                    // whenever the network is available.
                    if (approver != null && !approver.isVisible()) {
                        gpsAvailable = locationFetcher.isGpsAvailable();

                        if (gpsAvailable) {
                            return SettingFlag.FORCED;
                        } else {
                            return SettingFlag.LOCATION_NOT_REQUIRED;
                        }
                    } else {
                        return SettingFlag.RADIUS_CHECK_ENABLED;
                    }
                } else {
                    // Without network, a ready location leads to the warning variant, subject to
                    // the same approver test. Example: approver null, network off, location ready
                    // gives RADIUS_CHECK_WARNING.
                    locationReady = locationFetcher.isLocationReady();

                    if (locationReady) {
                        if (approver != null && !approver.isVisible()) {
                            gpsAvailable = locationFetcher.isGpsAvailable();

                            if (gpsAvailable) {
                                return SettingFlag.FORCED;
                            } else {
                                return SettingFlag.LOCATION_NOT_REQUIRED;
                            }
                        } else {
                            return SettingFlag.RADIUS_CHECK_WARNING;
                        }
                    } else {
                        // With neither network nor a ready location, GPS availability alone picks
                        // FORCED or LOCATION_NOT_REQUIRED.
                        gpsAvailable = locationFetcher.isGpsAvailable();

                        if (gpsAvailable) {
                            return SettingFlag.FORCED;
                        } else {
                            return SettingFlag.LOCATION_NOT_REQUIRED;
                        }
                    }
                }
            } else {
                // Forced and not bypassed: no radius flag is possible here, only FORCED with GPS
                // or LOCATION_NOT_REQUIRED without it.
                gpsAvailable = locationFetcher.isGpsAvailable();

                if (gpsAvailable) {
                    return SettingFlag.FORCED;
                } else {
                    return SettingFlag.LOCATION_NOT_REQUIRED;
                }
            }
        } else {
            // A null fetcher never requires a location, whatever the other arguments say.
            return SettingFlag.LOCATION_NOT_REQUIRED;
        }
    }

    /**
     * Takes the smallest configured limit across the order's task types, each sort key "1" to "5"
     * mapping to its own setting; other keys and unset settings are ignored. Example: tasks with
     * keys "1" and "3", MaxDistanceForOrder 500 and MaxDistanceForDistribution 300, give 300. The
     * order must be non-null, since its id is read.
     */
    public static Long getMaxDistanceForTour(ServiceOrder order) throws BusinessException {
        Long maxDistance = Long.MAX_VALUE;

        List<NamedEntry> tasks = ServiceLocator.getTourBiz().getTaskTypes(order.getId());

        SettingsService settingsService = ServiceLocator.getSettingsService();

        for (NamedEntry task : tasks) {
            Long distance = null;
            switch (task.getSortKey()) {
                case "1":
                    distance = settingsService.getSettingLong("MaxDistanceForOrder");
                    // Both sides are unboxed; the first configured value always replaces the
                    // Long.MAX_VALUE start, and later ones only if smaller.
                    if (distance != null && distance < maxDistance) {
                        maxDistance = distance;
                    }
                    break;
                case "2":
                    distance = settingsService.getSettingLong("MaxDistanceForHotSale");
                    if (distance != null && distance < maxDistance) {
                        maxDistance = distance;
                    }
                    break;
                case "3":
                    distance = settingsService.getSettingLong("MaxDistanceForDistribution");
                    if (distance != null && distance < maxDistance) {
                        maxDistance = distance;
                    }
                    break;
                case "4":
                    distance = settingsService.getSettingLong("MaxDistanceForCollection");
                    if (distance != null && distance < maxDistance) {
                        maxDistance = distance;
                    }
                    break;
                case "5":
                    distance = settingsService.getSettingLong("MaxDistanceForReturn");
                    if (distance != null && distance < maxDistance) {
                        maxDistance = distance;
                    }
                    break;
            }
        }

        // maxDistance is unboxed against the primitive constant, so this is a numeric test; a
        // limit configured as Long.MAX_VALUE is therefore reported as no limit, i.e. null.
        if (maxDistance == Long.MAX_VALUE) {
            return null;
        }

        return maxDistance;
    }

    public static Long getTimeDeltaFromNow(Long ts) {
        // Absolute difference in the units of DateTimeUtils.getCurrentTimeMillis, so past and
        // future timestamps alike give a positive age. Example: now 10,000 and ts 12,500 give
        // 2,500. ts is unboxed and must be non-null.
        return Math.abs(DateTimeUtils.getCurrentTimeMillis() - ts);
    }

    /**
     * Request current location and apply additional checks.
     *
     * @param callback the callback
     * @param context the context
     * @param approver the approver, may be null
     * @param forced override flag to not require any location
     * @param locationFetcher the location fetcher
     * @param fallbackLocation the fallback location
     * @param orders the orders
     */
    private static void checkLocationAndProceed(final ChangeListener callback,
                                                final Context context,
                                                ProductRef approver,
                                                boolean forced,
                                                final LocationFetcher locationFetcher,
                                                final LocationRecord fallbackLocation,
                                                final List<ServiceOrder> orders) {

        // High-accuracy mode is demanded only while the GPS provider is on; with GPS off the flow
        // goes straight to the Wi-Fi check.
        if (isGpsProviderEnabled(context)) {
            //
            // prevents low accuracy mode
            if (!ensureHighAccuracyLocation(context)) {
                // Returning here leaves the callback uncalled; the settings dialog is the only
                // outcome, so the user has to start the action again after changing the mode.
                return;
            }
        }

        // ensure that wifi scanning is always available
        if (!ensureWifiScanAvailable(context)) {
            // Same contract as the accuracy check: a missing Wi-Fi scan setting shows a dialog and
            // the callback is never called.
            return;
        }

        // Runs when the fetcher delivers a fix; each path ends in a callback.onChange call,
        // possibly followed by a tracking save, or in a dialog.
        LocationCallback locationCallback = new LocationCallback() {
            @Override
            public void onLocationChanged(LocationModel locationModel) {
                //
                // compute the location data elements
                LocationRecord locationRecord = LocationFetcher.buildLocationData(locationModel.getLocation());
                //
                // the following code is executed only if a valid location is found
                if (locationRecord != null) {
                    //
                    // mock locations must be refused
                    if (isMockLocation((Activity) context, locationModel.getLocation())) {
                        return;
                    }
                    // get the type of location required
                    SettingFlag locationSetting = resolveLocationRequirement(locationFetcher,
                            forced,
                            false,
                            approver,
                            true,
                            true);
                    //
                    // check whether automatic location save is required
                    boolean logLocation = locationSetting == SettingFlag.LOCATION_REQUIRED_TO_START_WORK_TIME;
                    //
                    // take proper actions for each location type
                    if (locationSetting == SettingFlag.LOCATION_REQUIRED_TO_START_WORK_TIME) {
                        try {
                            ServiceOrder tour = ServiceLocator.getTourBiz().getCurrentTour();
                            // The current tour's task types supply the distance limit; the tour is
                            // used without a null test.
                            Long maxDistance = getMaxDistanceForTour(tour);

                            // No limit applies: resolving with autoProceed false skips the tour
                            // rule, so the fetcher-based flag decides the radius handling below.
                            if (maxDistance == null) {
                                locationSetting = resolveLocationRequirement(locationFetcher,
                                                                             forced,
                                                                             false,
                                                                             approver,
                                                                             false,
                                                                             true);
                            } else {
                                // Only task sort keys "1" to "4" enforce the route distance; a
                                // tour whose tasks are all key "5" resolves again without a
                                // distance check even though getMaxDistanceForTour returned a
                                // limit for it.
                                if (hasDistanceRestrictedType(tour)) {
                                    // The route's settings record must pass isRestrictedLocation;
                                    // otherwise an error dialog ends the flow without a callback.
                                    boolean isCustomerLocation = isRestrictedLocation(tour.getRoute().getSettings());

                                    if (isCustomerLocation) {
                                        if (locationModel.getLocation() == null) {
                                            UiHelper.showErrorDialog(context, 2131886936, 2131889187);
                                            return;
                                        }

                                        double distance = DistanceCalculator.computeDistance(new LatLng(locationRecord.getLatitude(), locationRecord.getLongitude()), new LatLng(tour.getRoute().getSettings().getLatitude(), tour.getRoute().getSettings().getLongitude()));
                                        // tourFirstTime stays true until a distance check has once
                                        // passed and set the preference flag below.
                                        boolean tourFirstTime = !TrackerPreferences.getFlag("IS_FIRST_TOUR_DISTANCE_CHECKED", false);

                                        // Being too far blocks only while the flag is unset.
                                        // Example: limit 300 and distance 450 with the flag unset
                                        // show the message and return; once the flag is set, the
                                        // same 450 falls through.
                                        if (distance > maxDistance) {
                                            if (tourFirstTime) {
                                                // The localized format string receives the Long
                                                // limit as its single argument.
                                                String maxDistanceError = String.format(context.getString(2131886561), maxDistance);
                                                UiHelper.showSimpleMessageDialog(context, 2131886936, maxDistanceError);
                                                return;
                                            }
                                        }


                                        locationSetting = resolveLocationRequirement(locationFetcher,
                                                                                     forced,
                                                                                     false,
                                                                                     approver,
                                                                                     false,
                                                                                     true);
                                        // Set only after the distance step is passed, so from then
                                        // on the distance block above no longer stops the flow.
                                        TrackerPreferences.setFlag("IS_FIRST_TOUR_DISTANCE_CHECKED", true);

                                    } else {
                                        UiHelper.showErrorDialog(context, 2131886936, 2131889125);
                                        return;
                                    }
                                } else {
                                    locationSetting = resolveLocationRequirement(locationFetcher,
                                            forced,
                                            false,
                                            approver,
                                            false,
                                            true);
                                }
                            }
                        } catch (BusinessException e) {
                            // A BusinessException from either tour lookup ends the flow with an
                            // error dialog and no callback.
                            UiHelper.showErrorDialog(context, 2131886888, 2131886888);
                            return;
                        }
                    }
                    // RADIUS_CHECK_ENABLED is strict: the fix must lie within the control radius
                    // of every order's route settings, and the first order outside ends the flow
                    // with an error and no callback.
                    if (locationSetting == SettingFlag.RADIUS_CHECK_ENABLED) {
                        try {
                            if (orders != null) {
                                for (ServiceOrder order : orders) {
                                    if (!locationFetcher.isWithinControlRadius(locationModel.getLocation(), order.getRoute().getSettings())) {
                                        UiHelper.showErrorDialog(context, 2131889174, 2131889163);
                                        return;
                                    }
                                }
                                // Called once after all orders pass; an empty order list passes
                                // without any radius check.
                                callback.onChange(locationRecord);
                                if (logLocation)
                                    saveLocationTrackingRecordQuietly(locationModel, context);
                            } else {
                                // Without an order list the single fallback location is the radius
                                // reference.
                                if (locationFetcher.isWithinControlRadius(locationModel.getLocation(), fallbackLocation)) {
                                    callback.onChange(locationRecord);
                                    if (logLocation)
                                        saveLocationTrackingRecordQuietly(locationModel, context);
                                } else {
                                    UiHelper.showErrorDialog(context, 2131889174, 2131889163);
                                }
                            }
                        } catch (final BusinessException e) {
                            // A failure inside the radius check shows the exception's own message
                            // instead of calling back.
                            UiHelper.showSimpleMessageDialog(context, 2131889174, e.getErrorMessage(context));
                        }

                    } else if (locationSetting == SettingFlag.RADIUS_CHECK_WARNING) {
                        // RADIUS_CHECK_WARNING lets the user override: a fix outside a radius
                        // opens an optional dialog whose positive action passes this fix on,
                        // saving it when logLocation is set, while the negative action does
                        // nothing.
                        try {
                            //
                            // check against order list
                            if (orders != null) {
                                for (ServiceOrder order : orders) {
                                    if (!locationFetcher.isWithinControlRadius(locationModel.getLocation(), order.getRoute().getSettings())) {
                                        UiHelper.showOptionalDialog(context,
                                                2131889062,
                                                2131889162,
                                                2131886432,
                                                buildLocationChoiceListener(callback, locationModel, logLocation, context),
                                                2131888575,
                                                null);

                                        // Returning after the first failing order keeps to a
                                        // single dialog for the whole list.
                                        return;
                                    }
                                }
                                callback.onChange(locationRecord);
                                if (logLocation)
                                    saveLocationTrackingRecordQuietly(locationModel, context);
                            } else {
                                if (locationFetcher.isWithinControlRadius(locationModel.getLocation(), fallbackLocation)) {
                                    callback.onChange(locationRecord);
                                    if (logLocation)
                                        saveLocationTrackingRecordQuietly(locationModel, context);
                                } else {
                                    UiHelper.showOptionalDialog(context,
                                            2131889062,
                                            2131889162,
                                            2131886432,
                                            buildLocationChoiceListener(callback, locationModel, logLocation, context),
                                            2131888575,
                                            null);
                                }
                            }
                        } catch (final BusinessException e) {
                            UiHelper.showSimpleMessageDialog(context, 2131889062, e.getErrorMessage(context));
                        }
                    } else {
                        // FORCED and LOCATION_NOT_REQUIRED accept the fix without a radius check;
                        // the tour flag cannot reach here because the tour branch either returns
                        // or resolves again.
                        callback.onChange(locationRecord);
                        if (logLocation)
                            saveLocationTrackingRecordQuietly(locationModel, context);
                    }
                } else {
                    // No usable fix: when GPS is on and ReadinessChecks allows it, the user may
                    // proceed with the null record or retry; the retry hands this same callback
                    // object back to the fetcher, so every check runs again on the next fix.
                    if (isGpsProviderEnabled(context) && ReadinessChecks.canSaveDocumentWithoutLocation()) {
                        //
                        // the gps was enabled but no current location is available: proceed without location or retry
                        UiHelper.showOptionalDialog(
                                context,
                                2131889174,
                                2131886435,
                                2131886432,
                                (dialog, which) -> callback.onChange(locationRecord),
                                2131888574,
                                (dialog, which) -> locationFetcher.requestLocation(this, true));
                    } else {
                        //
                        // the gps wasn't enabled or there was no current location available
                        UiHelper.showErrorDialog(context, 2131889174, 2131889187);
                    }
                }
            }
        };

        // Issued only after both device-setting checks pass; every location request in this class
        // passes true as the second argument.
        locationFetcher.requestLocation(locationCallback, true);
    }

    /**
     * Request current location and check it against the fallback location.
     *
     * @param listener the listener
     * @param context the context
     * @param noLocationRequired whether or not location is required
     * @param forceLocation whether location must be used
     * @param locationFetcher the location fetcher
     * @param fallbackLocationRecord the fallback location record
     * @param titleID the resource ID of the dialog title
     * @param withTour whether condition on tour should be checked
     */
    private static void checkLocationWithRadius(final ChangeListener listener,
                                                final Context context,
                                                boolean noLocationRequired,
                                                boolean forceLocation,
                                                final LocationFetcher locationFetcher,
                                                final LocationRecord fallbackLocationRecord,
                                                final int titleID,
                                                boolean withTour) {

        // Mirrors checkLocationAndProceed but checks against one fallback record instead of an
        // order list and uses the caller's titleID for its dialogs; the same accuracy gate applies
        // only while the GPS provider is on.
        if (isGpsProviderEnabled(context)) {
            //
            // prevents low accuracy mode
            if (!ensureHighAccuracyLocation(context)) {
                // The high-accuracy dialog is the only outcome; the listener is never called on
                // this path.
                return;
            }
        }

        // ensure that wifi scanning is always available
        if (!ensureWifiScanAvailable(context)) {
            // Without always-available Wi-Fi scanning the request is dropped after the dialog, as
            // with the accuracy check.
            return;
        }

        // Delivered asynchronously; the flags captured from the outer call are applied again to
        // the fetcher's state at delivery time.
        LocationCallback locationCallback = new LocationCallback() {
            @Override
            public void onLocationChanged(LocationModel locationModel) {
                //
                // compute the location data elements
                LocationRecord locationRecord = LocationFetcher.buildLocationData(locationModel.getLocation());
                //
                // the following code is executed only if a valid location is found
                if (locationRecord != null) {
                    //
                    // mock locations must be refused
                    if (isMockLocation((Activity) context, locationModel.getLocation())) {
                        // The context is cast to Activity for the mock-location dialog, so callers
                        // must pass an Activity.
                        return;
                    }
                    // get the type of location required
                    SettingFlag locationSetting = resolveLocationRequirement(locationFetcher,
                            noLocationRequired,
                            forceLocation,
                            null,
                            true,
                            withTour);
                    //
                    // check whether automatic location save is required
                    boolean logLocation = locationSetting == SettingFlag.LOCATION_REQUIRED_TO_START_WORK_TIME;
                    //
                    // take proper actions for each location type
                    if (locationSetting == SettingFlag.LOCATION_REQUIRED_TO_START_WORK_TIME) {
                        try {
                            ServiceOrder tour = ServiceLocator.getTourBiz().getCurrentTour();
                            Long maxDistance = getMaxDistanceForTour(tour);

                            // Without a limit the second pass uses autoProceed false and
                            // forceLocation false, letting the fetcher's network and readiness
                            // answers pick the radius handling.
                            if (maxDistance == null) {
                                locationSetting = resolveLocationRequirement(locationFetcher,
                                                                             noLocationRequired,
                                                                             false,
                                                                             null,
                                                                             false,
                                                                             withTour);
                            } else {
                                // Task keys "1" to "4" require the tour's route settings to be
                                // restricted and within range; other task sets go straight to the
                                // second resolution.
                                if (hasDistanceRestrictedType(tour)) {
                                    boolean isCustomerLocation = isRestrictedLocation(tour.getRoute().getSettings());

                                    if (isCustomerLocation) {
                                        // A missing raw location stops the flow with an error
                                        // dialog before any coordinates are read.
                                        if (locationModel.getLocation() == null) {
                                            UiHelper.showErrorDialog(context, 2131886936, 2131889187);
                                            return;
                                        }

                                        double distance = DistanceCalculator.computeDistance(new LatLng(locationRecord.getLatitude(), locationRecord.getLongitude()), new LatLng(tour.getRoute().getSettings().getLatitude(), tour.getRoute().getSettings().getLongitude()));
                                        // Reads the same shared preference flag as
                                        // checkLocationAndProceed, so passing the check in either
                                        // flow lifts the block for both.
                                        boolean tourFirstTime = !TrackerPreferences.getFlag("IS_FIRST_TOUR_DISTANCE_CHECKED", false);

                                        // Example: limit 200, distance 200 passes because only a
                                        // distance strictly greater than the limit blocks.
                                        if (distance > maxDistance) {
                                            if (tourFirstTime) {
                                                String maxDistanceError = String.format(context.getString(2131886561), maxDistance);
                                                UiHelper.showSimpleMessageDialog(context, 2131886936, maxDistanceError);
                                                return;
                                            }
                                        }

                                        locationSetting = resolveLocationRequirement(locationFetcher,
                                                                                     noLocationRequired,
                                                                                     false,
                                                                                     null,
                                                                                     false,
                                                                                     withTour);
                                        // Marked after the second resolution, only on the path
                                        // where the distance step was passed or the flag was
                                        // already set.
                                        TrackerPreferences.setFlag("IS_FIRST_TOUR_DISTANCE_CHECKED", true);

                                    } else {
                                        UiHelper.showErrorDialog(context, 2131886936, 2131889125);
                                        // An unrestricted route on a distance-restricted tour is
                                        // refused outright.
                                        return;
                                    }
                                } else {
                                    locationSetting = resolveLocationRequirement(locationFetcher,
                                            noLocationRequired,
                                            false,
                                            null,
                                            false,
                                            withTour);
                                }
                            }
                        } catch (BusinessException e) {
                            // Any BusinessException from the tour lookups ends the flow with an
                            // error dialog and the listener is not called.
                            UiHelper.showErrorDialog(context, 2131886888, 2131886888);
                            return;
                        }
                    }
                    // Strict radius: a fix outside the fallback record's control radius shows an
                    // error under the caller's title and the listener is not called.
                    if (locationSetting == SettingFlag.RADIUS_CHECK_ENABLED) {
                        try {
                            if (locationFetcher.isWithinControlRadius(locationModel.getLocation(), fallbackLocationRecord)) {
                                listener.onChange(locationRecord);
                                if (logLocation)
                                    saveLocationTrackingRecordQuietly(locationModel, context);
                            } else {
                                UiHelper.showErrorDialog(context, titleID, 2131888509);
                            }
                        } catch (final BusinessException e) {
                            // A failure inside the radius check surfaces its own message under the
                            // caller's title.
                            UiHelper.showSimpleMessageDialog(context, titleID, e.getErrorMessage(context));
                        }

                    } else if (locationSetting == SettingFlag.RADIUS_CHECK_WARNING) {
                        // Warning radius: inside passes at once; outside asks the user, whose
                        // confirmation passes this fix on and saves it when logLocation is set.
                        try {
                            if (locationFetcher.isWithinControlRadius(locationModel.getLocation(), fallbackLocationRecord)) {
                                listener.onChange(locationRecord);
                                if (logLocation)
                                    saveLocationTrackingRecordQuietly(locationModel, context);
                            } else {
                                UiHelper.showOptionalDialog(context,
                                        titleID,
                                        2131888508,
                                        2131886432,
                                        buildLocationChoiceListener(listener, locationModel, logLocation, context),
                                        2131888504,
                                        null);
                            }
                        } catch (final BusinessException e) {
                            UiHelper.showSimpleMessageDialog(context, titleID, e.getErrorMessage(context));
                        }
                    } else {
                        // FORCED and LOCATION_NOT_REQUIRED pass the fix on unchecked.
                        listener.onChange(locationRecord);
                        if (logLocation)
                            saveLocationTrackingRecordQuietly(locationModel, context);
                    }
                } else {
                    // With GPS on and ReadinessChecks allowing it, the user chooses between
                    // proceeding with the null record and retrying with this same callback;
                    // otherwise only an error dialog is shown.
                    if (isGpsProviderEnabled(context) && ReadinessChecks.canSaveDocumentWithoutLocation()) {
                        //
                        // the gps was enabled but no current location is available: proceed without location or retry
                        UiHelper.showOptionalDialog(
                                context,
                                titleID,
                                2131886435,
                                2131886432,
                                (dialog, which) -> listener.onChange(locationRecord),
                                2131888574,
                                (dialog, which) -> locationFetcher.requestLocation(this, true));
                    } else {
                        //
                        // the gps wasn't enabled or there was no current location available
                        UiHelper.showErrorDialog(context, titleID, 2131889187);
                    }
                }
            }
        };

        // The fetch starts only after both device-setting checks have passed.
        locationFetcher.requestLocation(locationCallback, true);
    }

    /**
     * Entry point taking an order list: resolves with the caller's approver and no override flags,
     * then returns null at once, fetches through checkLocationAndProceed, or first decides from
     * the orders' route settings whether fetching is allowed.
     */
    public static void handleLocationRequest(final ChangeListener callback,
                                             final Context context,
                                             ProductRef approver,
                                             final LocationFetcher locationFetcher,
                                             final LocationRecord fallbackLocation,
                                             final List<ServiceOrder> orders) {

        // autoProceed and withTour are true, so an active tour that forces location takes priority
        // over the approver.
        SettingFlag locationSetting = resolveLocationRequirement(locationFetcher,
                                                                 false,
                                                                 false,
                                                                 approver,
                                                                 true,
                                                                 true);
        // the order needs location
        if (locationSetting == SettingFlag.LOCATION_REQUIRED_TO_START_WORK_TIME) {
            // The tour rule and FORCED both go straight to a fetch; checkLocationAndProceed
            // applies the tour distance check when the fix arrives.
            checkLocationAndProceed(callback,
                                    context,
                                    approver,
                                    false,
                                    locationFetcher,
                                    fallbackLocation,
                                    orders);
        } else if (locationSetting == SettingFlag.FORCED) {
            // location is forced
            checkLocationAndProceed(callback,
                                    context,
                                    approver,
                                    false,
                                    locationFetcher,
                                    fallbackLocation,
                                    orders);
        } else if (locationSetting == SettingFlag.LOCATION_NOT_REQUIRED) {
            // location is not required
            callback.onChange(null);
        } else {
            // Stays true only when every order has a restricted route, or the list is empty.
            boolean shouldProceed = true;

            if (orders != null) {
                for (ServiceOrder order : orders) {
                    // An order without a route skips the restricted test and is treated like an
                    // unrestricted one.
                    if (order.getRoute() != null) {
                        // Restricted routes are skipped here because their radius is checked
                        // against the live fix in checkLocationAndProceed.
                        if (isRestrictedLocation(order.getRoute().getSettings())) {
                            continue;
                        }
                    }

                    // Under RADIUS_CHECK_ENABLED the first unrestricted order refuses the whole
                    // request with an error dialog and no callback.
                    if (locationSetting == SettingFlag.RADIUS_CHECK_ENABLED) {
                        UiHelper.showErrorDialog(context, 2131889174, 2131889160);

                        return;
                    }

                    // Under RADIUS_CHECK_WARNING one unrestricted order is enough to mark the list
                    // as not freely fetchable. Example: orders A restricted, B unrestricted gives
                    // false after B.
                    shouldProceed = false;

                    break;
                }

                // GPS availability is tested first, so shouldProceed matters only when GPS is
                // unavailable.
                if (locationFetcher.isGpsAvailable()) {
                    checkLocationAndProceed(callback, context, approver, false, locationFetcher, fallbackLocation, orders);
                } else if (shouldProceed) {
                    checkLocationAndProceed(callback, context, approver, false, locationFetcher, fallbackLocation, orders);
                } else {
                    // No GPS and an unrestricted order: the user may confirm, which passes
                    // buildLocationData(null) to the callback without saving anything.
                    UiHelper.showOptionalDialog(context,
                                                2131889062,
                                                2131889161,
                                                2131888749,
                                                buildLocationConfirmListener(callback, null, false, context),
                                                2131888575,
                                                null);
                }
            } else {
                // Without an order list the fallback record alone decides, as in
                // requestLocationWithOptions.
                boolean isRestricted = isRestrictedLocation(fallbackLocation);

                if (isRestricted) {
                    checkLocationAndProceed(callback, context, approver, false, locationFetcher, fallbackLocation, orders);
                } else {
                    // Reached only for an unrestricted fallback; the strict flag refuses, the
                    // warning flag fetches when GPS is available and otherwise asks for
                    // confirmation.
                    if (locationSetting == SettingFlag.RADIUS_CHECK_ENABLED) {
                        UiHelper.showErrorDialog(context, 2131889174, 2131889160);
                    } else if (locationFetcher.isGpsAvailable()) {
                        checkLocationAndProceed(callback, context, approver, false, locationFetcher, fallbackLocation, orders);
                    } else {
                        if (!isRestricted) {
                            UiHelper.showOptionalDialog(context,
                                                        2131889062,
                                                        2131889161,
                                                        2131888749,
                                                        buildLocationConfirmListener(callback, null, false, context),
                                                        2131888575,
                                                        null);
                        }
                    }
                }
            }
        }
    }


    public static boolean ensureGpsEnabled (Context context) {
        // Returns the provider state as read before the dialog, so a caller that gets false must
        // check again after the user returns from settings.
        boolean enabled = isGpsProviderEnabled(context);
        if (!enabled) {
            // The optional variant is used, with a fixed dismiss-button title passed through.
            showLocationServiceDialog(context, 2131888507, true);
        }
        return enabled;
    }

    /**
     * Show location service dialog.
     *
     * @param context the context
     */
    public static AlertDialog showLocationServiceDialog(Context context,
                                                        int forceDismissTitleId,
                                                        boolean checkGPSEnabled) {
        // With checkGPSEnabled set, the dialog is optional with a caller-chosen dismiss title.
        // Otherwise a fixed-title dialog is shown with its cancelable flag set to false.
        if (checkGPSEnabled) {
            // The negative button gets no listener, so it only closes the dialog.
            return UiHelper.showOptionalDialog(context,
                                               2131888166,
                                               2131888167,
                                               forceDismissTitleId,
                                               (dialog, which) -> openLocationSettingsPrimary(context, dialog, which),
                                               2131886268,
                                               null);
        }

        return UiHelper.createCancelableDialog(context,
                                               2131888166,
                                               2131888167,
                                               2131888507,
                                               (dialog, which) -> openLocationSettingsSecondary(context, dialog, which),
                                               false);
    }

    /**
     * Checks whether or not the given target location is within the allowed radius
     * considering the specified current location. If the current location is null the
     * validity of the target location is assumed and the method returns true.
     *
     * @param locationFetcher the location fetcher
     * @param targetLocation the target location
     * @param currentLocation the current location
     *
     * @return true, if within allowed radius or current location is null, false otherwise
     */
    public static boolean isWithinAllowedRadius(LocationFetcher locationFetcher, LocationRecord targetLocation, LocationRecord currentLocation) {
        // A null current location is accepted without consulting the fetcher.
        if (currentLocation == null) {
            return true;
        } else {
            // Resolved with autoProceed and withTour false, so the tour rule never applies, and
            // with no approver, so RADIUS_CHECK_ENABLED arises only when the fetcher reports
            // network available and location is not forced or the fetcher is bypassed. A null
            // fetcher gives LOCATION_NOT_REQUIRED and thus true.
            SettingFlag locationSetting = resolveLocationRequirement(locationFetcher,
                                                                     false,
                                                                     false,
                                                                     null,
                                                                     false,
                                                                     false);
            if (locationSetting == SettingFlag.RADIUS_CHECK_ENABLED) {
                try {
                    // Unlike the fetch flows, this compares two stored records with isWithinRadius
                    // rather than a live fix.
                    return locationFetcher.isWithinRadius(currentLocation, targetLocation);
                } catch (BusinessException e) {
                    // A failing radius check counts as outside the allowed radius.
                    return false;
                }
            } else {
                // Every flag other than the strict radius one accepts the target.
                return true;
            }
        }
    }

    /**
     * Ensure that the location accuracy is set to high if the devices allows it.
     *
     * @param context the context
     *
     * @return true, if location accuracy mode matches requirements, false otherwise
     */
    private static boolean ensureHighAccuracyLocation(final Context context) {

        // When the mode is not high accuracy, shows a dialog whose action opens location settings
        // and returns false; the caller stops, and the user must start again once the mode is
        // changed.
        if (!isHighAccuracyLocationMode(context)) {
            UiHelper.createDialog(context,
                                  2131887503,
                                  2131887499,
                                  (dialog, which) -> openLocationSettingsTertiary(context, dialog, which));

            return false;
        } else {
            return true;
        }
    }

    /**
     * Ensure that wifi scan is always available.
     *
     * @param context the context
     *
     * @return true, if wifi scan is always available, false otherwise
     */
    private static boolean ensureWifiScanAvailable(final Context context) {
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // isScanAlwaysAvailable reports whether Wi-Fi scanning stays available while Wi-Fi itself
        // is off; both check methods refuse to fetch without it.
        if (!wifiManager.isScanAlwaysAvailable()) {
            UiHelper.createDialog(context,
                                  2131887503,
                                  2131887502,
                                  new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog, int which) {
                                          wifiManager.getConfiguredNetworks();

                                          // ACTION_REQUEST_SCAN_ALWAYS_AVAILABLE asks the system
                                          // to show its own prompt for enabling always-available
                                          // scanning.
                                          Intent intent = new Intent(WifiManager.ACTION_REQUEST_SCAN_ALWAYS_AVAILABLE);

                                          context.startActivity(intent);
                                      }
                                  });

            // false makes the calling check method return before any location request is issued.
            return false;
        } else {
            return true;
        }
    }

    static DialogInterface.OnClickListener buildLocationChoiceListener(ChangeListener callback, LocationModel locationModel, boolean logLocation, Context context) {
        // Package-visible name for the same listener buildLocationConfirmListener builds; the
        // warning dialogs use this name, the confirm dialogs the private one.
        return buildLocationConfirmListener(callback, locationModel, logLocation, context);
    }

    private static DialogInterface.OnClickListener buildLocationConfirmListener(final ChangeListener callback, final LocationModel locationModel, final boolean logLocation, final Context context) {
        // The lambda captures the model and logLocation when the dialog is built, so the action
        // uses the fix that was current when the dialog opened.
        return (dialog, which) -> onLocationChosen(locationModel, callback, logLocation, context, dialog, which);
    }

    private static void onLocationChosen(LocationModel locationModel, ChangeListener callback, boolean logLocation, Context context, DialogInterface dialog, int which) {
        // The record is rebuilt from the captured model; a null model yields whatever
        // buildLocationData returns for a null location.
        LocationRecord locationRecord = LocationFetcher.buildLocationData(locationModel != null ? locationModel.getLocation() : null);
        callback.onChange(locationRecord);
        // Callers pair a null model with logLocation false, because
        // saveLocationTrackingRecordQuietly reads the model's location without a null test.
        if (logLocation)
            saveLocationTrackingRecordQuietly(locationModel, context);
    }


    /**
     * Save location data to database.
     *
     * @param locationModel the location model
     * @param context the context
     */
    public static void saveLocationTrackingRecord(LocationModel locationModel, Context context) {
        // Builds one SensorReading: the count gets the current time, both keys come from the
        // latest tracking setting, read twice, and the name is the Android ID; coordinates,
        // accuracy and provider type are filled only when a location is present.
        try {
            SensorReading sensorReading = new SensorReading();
            sensorReading.setCount(DateTimeUtils.getCurrentTimeMillis());
            sensorReading.setFirstKey(ServiceLocator.getPaymentRepository().findLatestTrackingSetting().getParentId());
            sensorReading.setSecondKey(ServiceLocator.getPaymentRepository().findLatestTrackingSetting().getQuantity());
            sensorReading.setName(AppUtils.getAndroidId(context));
            if (locationModel != null && locationModel.getLocation() != null) {
                sensorReading.setAmount(locationModel.getLocation().getLatitude());
                sensorReading.setRate(locationModel.getLocation().getLongitude());
                sensorReading.setTotal((double) locationModel.getLocation().getAccuracy());
                // The provider type is matched case-insensitively by lookup name against
                // Location.getProvider(); with no match the quantity stays unset.
                List<NamedEntry> providerTypes = ServiceLocator.getStockService().listLookups("LOCATION_PROVIDER_TYPE");
                for (NamedEntry type : providerTypes) {
                    if (type.getName().equalsIgnoreCase(locationModel.getLocation().getProvider())) {
                        sensorReading.setQuantity(type.getId());
                        break;
                    }
                }
            }
            // Status is the LOCATION_TRACKING_STATUS entry for key "0"; it must exist, since its
            // id is read directly.
            NamedEntry status = ServiceLocator.getStockService().findAddress("LOCATION_TRACKING_STATUS", "0");
            sensorReading.setOrdinal(status.getId());

            // Note text comes from a resource in the context's current locale, unlike the two fa
            // variants below.
            sensorReading.setNote(context.getString(2131886867));

            ServiceLocator.getPaymentRepository().saveLocation(sensorReading);

            Intent broadcastIntent = new Intent("LOCATION_TRACKING_INTENT_FILTER_ACTION");
            // Sent only after saveLocation returns, to receivers registered for this action
            // string.
            context.sendBroadcast(broadcastIntent);

        } catch (BusinessException e) {
            // A BusinessException from the lookups or the save is printed and swallowed; it skips
            // the broadcast, and the caller cannot tell the save failed.
            e.printStackTrace();
        }

    }

    /**
     * Same steps as saveLocationTrackingRecord, including the broadcast; only the note differs.
     */
    public static void saveLocationTrackingRecordFa(LocationModel locationModel, Context context) {
        try {
            SensorReading sensorReading = new SensorReading();
            sensorReading.setCount(DateTimeUtils.getCurrentTimeMillis());
            sensorReading.setFirstKey(ServiceLocator.getPaymentRepository().findLatestTrackingSetting().getParentId());
            sensorReading.setSecondKey(ServiceLocator.getPaymentRepository().findLatestTrackingSetting().getQuantity());
            sensorReading.setName(AppUtils.getAndroidId(context));
            if (locationModel != null && locationModel.getLocation() != null) {
                sensorReading.setAmount(locationModel.getLocation().getLatitude());
                sensorReading.setRate(locationModel.getLocation().getLongitude());
                sensorReading.setTotal((double) locationModel.getLocation().getAccuracy());
                List<NamedEntry> providerTypes = ServiceLocator.getStockService().listLookups("LOCATION_PROVIDER_TYPE");
                for (NamedEntry type : providerTypes) {
                    if (type.getName().equalsIgnoreCase(locationModel.getLocation().getProvider())) {
                        sensorReading.setQuantity(type.getId());
                        break;
                    }
                }
            }
            NamedEntry status = ServiceLocator.getStockService().findAddress("LOCATION_TRACKING_STATUS", "0");
            sensorReading.setOrdinal(status.getId());


            // The note resource is resolved for the fa locale whatever the device locale is.
            sensorReading.setNote(LocaleHelper.getStringForLocale(context, new Locale("fa"), 2131886868));

            ServiceLocator.getPaymentRepository().saveLocation(sensorReading);

            Intent broadcastIntent = new Intent("LOCATION_TRACKING_INTENT_FILTER_ACTION");
            context.sendBroadcast(broadcastIntent);

        } catch (BusinessException e) {
            e.printStackTrace();
        }

    }

    /**
     * The variant used by the location callbacks: it sends no broadcast, takes its note from
     * another resource in the fa locale, and reads locationModel and its location unconditionally,
     * so both must be non-null.
     */
    public static void saveLocationTrackingRecordQuietly(LocationModel locationModel, Context context) {
        try {
            SensorReading sensorReading = new SensorReading();
            sensorReading.setCount(DateTimeUtils.getCurrentTimeMillis());
            sensorReading.setFirstKey(ServiceLocator.getPaymentRepository().findLatestTrackingSetting().getParentId());
            sensorReading.setSecondKey(ServiceLocator.getPaymentRepository().findLatestTrackingSetting().getQuantity());
            sensorReading.setName(AppUtils.getAndroidId(context));

            // A null model or location throws NullPointerException here, which the
            // BusinessException handler does not catch.
            sensorReading.setAmount(locationModel.getLocation().getLatitude());
            sensorReading.setRate(locationModel.getLocation().getLongitude());
            sensorReading.setTotal((double) locationModel.getLocation().getAccuracy());
            List<NamedEntry> providerTypes = ServiceLocator.getStockService().listLookups("LOCATION_PROVIDER_TYPE");
            for (NamedEntry type : providerTypes) {
                if (type.getName().equalsIgnoreCase(locationModel.getLocation().getProvider())) {
                    sensorReading.setQuantity(type.getId());
                    break;
                }
            }
            NamedEntry status = ServiceLocator.getStockService().findAddress("LOCATION_TRACKING_STATUS", "0");
            sensorReading.setOrdinal(status.getId());

            sensorReading.setNote(LocaleHelper.getStringForLocale(context, new Locale("fa"), 2131888944));

            // No broadcast follows this save, unlike the two methods above.
            ServiceLocator.getPaymentRepository().saveLocation(sensorReading);
        } catch (BusinessException e) {
            e.printStackTrace();
        }

    }

    /**
     * True when any task type has sort key "1" to "4"; key "5" alone does not count. Example: keys
     * "5" and "2" give true after the second task.
     */
    public static boolean hasDistanceRestrictedType(ServiceOrder order) {
        boolean hasDistanceRestrictedType = false;

        try {
            List<NamedEntry> tasks = ServiceLocator.getTourBiz().getTaskTypes(order.getId());
            for (NamedEntry task : tasks) {
                if (task.getSortKey().equals("1")
                        || task.getSortKey().equals("2")
                        || task.getSortKey().equals("3")
                        || task.getSortKey().equals("4")) {
                    hasDistanceRestrictedType = true;
                    break;
                }
            }
        } catch (BusinessException e) {
            // A lookup failure is printed and leaves false, so the tour flows treat it as having
            // no distance-restricted type and skip the distance check.
            e.printStackTrace();
        }
        return hasDistanceRestrictedType;
    }
}
