/*
 * Decides whether a sales screen may open by recording a customer's visit during an active tour,
 * and formats and checks how long a visit has lasted. Each start entry point funnels into
 * startPresenceFlow, which resolves the tour item and customer and then routes to one of three
 * handlers. Each handler either calls source.proceed() at once, shows a dialog naming a blocking
 * visit, or asks for confirmation and, on yes, records an entry time. A customer without a tour
 * item has its entry kept only as a JSON record in shared preferences, which commitTempDuration
 * later registers as a visit and removes. exitVisit and endArrivalAt close visits when documents
 * are saved or screens are left.
 */
package presence;

import app.model2.Customer2;
import app.model2.Section;
import app.model2.ServiceOrder;
import app.model2.LocationRecord;
import app.model2.ProductRef;

import app.util.DateTimeUtils;

import app.ui.helpers.UiHelper;

import app.location.policy.BrokerTimeLocationPolicy;

import app.location2.LocationHelper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.data.temporarypresenceduration.TemporaryPresenceDurationData;

import com.sg.norsalor.common.gps.LocationFetcher;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.service.CustomerLookup;
import app.service.DocumentService2;
import app.service.SettingsService;
import app.service.TourItemService;

import app.sales.ServiceLocator;

import app.state.ReadinessChecks;

/**
 * Every member is static; the only state kept between calls lives in the activity's shared
 * preferences and in the services reached through ServiceLocator.
 */
public class PresenceDurations {

    /**
     * One preferences file holds both the deprecated duration key and the pending entry record key
     * "TempPresenceDurationTag", opened with MODE_PRIVATE.
     */
    private static String prefsName = "PresenceDurationSharedPrefsTag";
    /**
     * This key is only ever removed, by clearLegacyDuration; nothing in this class writes it.
     */
    @Deprecated
    private static String durationTag = "PresenceDurationTag";

    public static void clearLegacyDuration(Activity a) {
        a.getSharedPreferences(prefsName, Activity.MODE_PRIVATE)
                .edit().remove(durationTag).apply();
    }

    /**
     * Runs only after the pending record has been registered as a visit, so the record survives a
     * failed registration.
     */
    private static void clearTempDuration(Activity a) {
        a.getSharedPreferences(prefsName, Activity.MODE_PRIVATE)
                .edit().remove("TempPresenceDurationTag").apply();
    }

    /**
     * A later call overwrites any earlier record, so at most one pending off-tour entry exists at
     * a time.
     */
    private static void saveTempDuration(Activity a, TemporaryPresenceDurationData d) {
        SharedPreferences sp = a.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        // Stored as Gson JSON under the same key that loadTempDuration reads back; apply() writes
        // asynchronously.
        e.putString("TempPresenceDurationTag", new Gson().toJson(d));
        e.apply();
    }

    /**
     * Tells the user that a visit cannot begin while another tour item is in progress, and names
     * that item's place. The dismiss listener is attached only to this message dialog, so if the
     * order lookup throws, the exception dialog appears without it.
     */
    public static void showCustomerInfoDialog(Activity targetActivity, DialogInterface.OnDismissListener alertOnDismissListener, DocumentService2 documentService, @NonNull Long tourItemId) {
        try {
            String customerName = documentService.getServiceOrder(tourItemId, false, false).getPlace().getName();
            UiHelper.showDismissMessageDialog(targetActivity, R.string.presenceDurationTitle, String.format(targetActivity.getString(R.string.visitCannotBegin), customerName), alertOnDismissListener);
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(targetActivity, R.string.presenceDurationTitle, e);

        }
    }

    /**
     * Works like showCustomerInfoDialog but uses the cannotBeginForCustomer message; the id passed
     * in is looked up as a service order id.
     */
    public static void showCustomerAlertDialog(Activity targetActivity, DialogInterface.OnDismissListener alertOnDismissListener, DocumentService2 documentService, @NonNull Long tourItemId) {
        try {
            String customerName = documentService.getServiceOrder(tourItemId, false, false).getPlace().getName();
            UiHelper.showDismissMessageDialog(targetActivity, R.string.presenceDurationTitle, String.format(targetActivity.getString(R.string.cannotBeginForCustomer), customerName), alertOnDismissListener);
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(targetActivity, R.string.presenceDurationTitle, e);
        }
    }

    /**
     * Measures a section from its creation to its last update, or to now while it has no update
     * date; a section created 125000 ms ago with no update gives "02:05".
     */
    public static String getElapsedText(Section c) {
        long interval = elapsedMillis(c.getCreatedDate(), c.getUpdatedDate());

        return formatDuration(interval);
    }

    /**
     * Returns the millisecond difference; a null end means the current clock from DateTimeUtils,
     * and an end before the start gives a negative value.
     */
    private static long elapsedMillis(Date initialDate, Date updatedDate) {
        if (updatedDate == null) {
            updatedDate = new Date(DateTimeUtils.getCurrentTimeMillis());
        }

        return updatedDate.getTime() - initialDate.getTime();
    }

    /**
     * Dialog checks run in a fixed order: an in-progress tour item wins over a current customer,
     * which wins over an inactive defaultRef.
     */
    private static void handleActiveVisit(Activity targetActivity, DialogInterface.OnDismissListener alertOnDismissListener, ProductRef defaultRef, BaseDeliveryFragment source, CustomerLookup customerLookup, TourItemService tourItemService, DocumentService2 documentService, @NonNull ServiceOrder tourItem) {
        // A tour item already entered (and not yet left) skips every dialog and proceeds directly.
        if (tourItemService.hasOpenPresence(tourItem.getId()))
            source.proceed();
        else {
            // Both ids are read before branching; a non-null value in either one blocks this entry
            // behind a dialog.
            Long inProgressTourId = tourItemService.getActiveTourItemId();
            Long currentCustomerId = customerLookup.getCurrentCustomerId();
            if (inProgressTourId != null)
                showCustomerInfoDialog(targetActivity, alertOnDismissListener, documentService, inProgressTourId);
            else if (currentCustomerId != null) {
                showCustomerAlertDialog(targetActivity, alertOnDismissListener, documentService, currentCustomerId);
            } else if (defaultRef != null && !defaultRef.isActive())
                source.proceed();
            else {
                // Only the yes button records the entry time; cancel passes a null action.
                UiHelper.showDismissableDialog(targetActivity, R.string.tourEnterTitle, R.string.tourEnterMessage, R.string.yesLabel, (dialog, which) -> recordEnterTime(tourItemService, tourItem, source, dialog, which), R.string.cancelLabel, null, alertOnDismissListener);
            }
        }
    }

    /**
     * Turns the pending entry record into a registered visit once the customer it was captured for
     * (createdCustomerId) exists as customerId, which must not already be active. A second call
     * after a success does nothing, because the record has been cleared.
     */
    public static void commitTempDuration(Activity a, Long customerId, Long createdCustomerId) {
        TemporaryPresenceDurationData data = loadTempDuration(a);
        try {
            // All four conditions must hold; a record for another customer, or no record at all,
            // leaves preferences untouched.
            if (data != null && data.getCustomerId() != null && data.getCustomerId().equals(createdCustomerId) && !ServiceLocator.getCustomerLookup().isCustomerActive(customerId)) {
                // The registered visit keeps the entry time, location and area flag from the
                // record, not the time of this call.
                ServiceLocator.getCustomerLookup().registerCustomerVisit(customerId, new Date(data.getEnterTime()), buildEnterLocation(data), data.isEnterLocationIsInCustomerArea());
                clearTempDuration(a);
            }
        } catch (BusinessException e) {
            // On failure the record is kept, so a later call can try to register it again.
            UiHelper.showExceptionDialog(a, R.string.presenceDurationTitle, e);

        }
    }

    /** The tour's visit of the customer, or null when the tour has none. */
    private static ServiceOrder visitOf(Long customerId) {
        DocumentService2 tour = ServiceLocator.getDocumentService();
        try {
            // A null id short-circuits before any lookup, and a lookup that throws counts as no
            // visit, so callers cannot tell a failure from an absence.
            return customerId != null && tour.hasTourItem(customerId) ? tour.getTourItemByCustomer(customerId) : null;
        } catch (BusinessException e) {
            return null;
        }
    }

    /** A screen left at the customer ends the arrival recorded at the tour's visit of the customer, if any. */
    public static void endArrival(Long customerId) {
        ServiceOrder visit = visitOf(customerId);
        if (visit != null)
            endArrivalAt(visit.getId());
    }

    /** A screen left at the tour item ends the arrival recorded there (whether or not anything was saved): its exit time. */
    public static void endArrivalAt(long tourItemId) {
        TourItemService arrivals = ServiceLocator.getTourItemService();
        // A visit without an open presence is left unchanged.
        if (arrivals.hasOpenPresence(tourItemId)) {
            try {
                arrivals.setExitTime(tourItemId, new Date(DateTimeUtils.getCurrentTimeMillis()));
            } catch (BusinessException e) {
                // A failure is only printed; the caller gets no signal.
                e.printStackTrace();
            }
        }
    }

    /**
     * Entry point for a customer only; startPresenceFlow looks up the tour item from the customer.
     */
    public static void startVisit(Activity targetActivity, Customer2 customer2, DialogInterface.OnDismissListener alertOnDismissListener, BaseDeliveryFragment source) {
        startPresenceFlow(targetActivity, null, customer2, alertOnDismissListener, null, source);
    }

    /**
     * Same as startVisit, but with no dismiss listener on the dialogs.
     */
    public static void startVisitNoListener(Activity targetActivity, @NonNull Customer2 customer2, BaseDeliveryFragment source) {
        startPresenceFlow(targetActivity, null, customer2, null, null, source);
    }

    /**
     * Works out which customer and tour item apply, then decides whether visit tracking is needed
     * at all. Without broker-time permission for the customer, or without an active tour, the
     * screen proceeds at once.
     */
    public static void startPresenceFlow(Activity targetActivity, ServiceOrder tourItem, Customer2 customer, DialogInterface.OnDismissListener alertOnDismissListener, ProductRef defaultRef, BaseDeliveryFragment source) {
        // At least one argument is required, because the customer id is read unconditionally
        // below.
        if (tourItem == null && customer == null) {
            throw new IllegalStateException("Customer And TourItem is null!");
        }
        CustomerLookup customerLookup = ServiceLocator.getCustomerLookup();
        TourItemService tourItemService = ServiceLocator.getTourItemService();
        DocumentService2 documentService = ServiceLocator.getDocumentService();

        Customer2 effectiveCustomer;
        ServiceOrder effectiveTourItem;
        if (tourItem != null) {
            // A customer passed in takes precedence over the tour item's place.
            effectiveCustomer = customer == null ? tourItem.getPlace() : customer;
            effectiveTourItem = tourItem;
        } else {
            // Only customers already on the tour get a tour item; a failed lookup is treated like
            // none, which sends the flow to handleNewCustomer.
            if (documentService.hasTourItem(customer.getId())) {
                try {
                    effectiveTourItem = documentService.getTourItemByCustomer(customer.getId());
                } catch (BusinessException e) {
                    effectiveTourItem = null;
                }
            } else {
                effectiveTourItem = null;
            }
            effectiveCustomer = customer;
        }
        if (ReadinessChecks.canSaveBrokerTimeWithCustomer(effectiveCustomer.getId()) && documentService.getActiveTour() != null) {
            if (effectiveTourItem != null) {
                // The hasCustomerDebt result chooses between handleActiveVisit and
                // handleExistingTour; with no tour item, the customer is handled as off-tour.
                if (customerLookup.hasCustomerDebt(effectiveTourItem.getId()))
                    handleActiveVisit(targetActivity, alertOnDismissListener, defaultRef, source, customerLookup, tourItemService, documentService, effectiveTourItem);
                else
                    handleExistingTour(targetActivity, alertOnDismissListener, defaultRef, source, customerLookup, tourItemService, documentService, effectiveTourItem);
            } else
                handleNewCustomer(targetActivity, effectiveCustomer, alertOnDismissListener, source, customerLookup, tourItemService, documentService);
        } else {
            source.proceed();
        }
    }

    /**
     * Entry point for a tour item; an inactive defaultRef lets the flow skip the confirmation.
     */
    public static void startTourPresenceFlow(Activity targetActivity, @NonNull ServiceOrder tourItem, ProductRef defaultRef, BaseDeliveryFragment source) {
        startPresenceFlow(targetActivity, tourItem, null, null, defaultRef, source);
    }

    /**
     * Same as startTourPresenceFlow with no defaultRef, so the inactive-reference shortcut never
     * applies.
     */
    public static void startTourPresenceFlowNoSchedule(Activity targetActivity, @NonNull ServiceOrder tourItem, BaseDeliveryFragment source) {
        startPresenceFlow(targetActivity, tourItem, null, null, null, source);
    }

    /**
     * For an off-tour customer, a pending record for this same customer means entry already
     * happened, so the screen proceeds. Otherwise blocking visits are reported. If there are none,
     * a yes on the confirmation fetches a location and saves a new record.
     */
    private static void handleNewCustomer(Activity targetActivity, @NonNull Customer2 customer, DialogInterface.OnDismissListener alertOnDismissListener, BaseDeliveryFragment source, CustomerLookup customerLookup, TourItemService tourItemService, DocumentService2 documentService) {
        TemporaryPresenceDurationData data = loadTempDuration(targetActivity);
        if (data != null && data.getCustomerId() != null && data.getCustomerId().equals(customer.getId())) {
            source.proceed();
        } else {
            Long inProgressTourId = tourItemService.getActiveTourItemId();
            Long currentCustomerId = customerLookup.getCurrentCustomerId();
            if (inProgressTourId != null)
                showCustomerInfoDialog(targetActivity, alertOnDismissListener, documentService, inProgressTourId);
            else if (currentCustomerId != null) {
                showCustomerAlertDialog(targetActivity, alertOnDismissListener, documentService, currentCustomerId);
            } else {
                UiHelper.showDismissableDialog(targetActivity, R.string.visit, R.string.startVisitCustomerMessage, R.string.yesLabel, (dialog, which) -> requestCustomerLocation(targetActivity, customer, source, dialog, which), R.string.cancelLabel, null, alertOnDismissListener);
            }
        }
    }

    /**
     * For a tour item not marked by hasCustomerDebt, an already active customer proceeds.
     * Otherwise the checks run in order: an in-progress tour item, then a customer id found for
     * this tour item, then an inactive defaultRef. Only then is the user asked to confirm entry
     * with a location fix.
     */
    private static void handleExistingTour(Activity targetActivity, DialogInterface.OnDismissListener alertOnDismissListener, ProductRef defaultRef, BaseDeliveryFragment source, CustomerLookup customerLookup, TourItemService tourItemService, DocumentService2 documentService, @NonNull ServiceOrder tourItem) {
        if (customerLookup.isCustomerActive(tourItem.getId())) {
            source.proceed();
        } else {
            Long inProgressTourId = tourItemService.getActiveTourItemId();
            Long createdCustomerId = customerLookup.findCustomerId(tourItem.getId());
            if (inProgressTourId != null) {
                showCustomerInfoDialog(targetActivity, alertOnDismissListener, documentService, inProgressTourId);
            } else if (createdCustomerId != null) {
                showCustomerAlertDialog(targetActivity, alertOnDismissListener, documentService, createdCustomerId);
            } else if (defaultRef != null && !defaultRef.isActive()) {
                source.proceed();
            } else {
                UiHelper.showDismissableDialog(targetActivity, R.string.visit, R.string.startTourMessage, R.string.yesLabel, (dialog, which) -> requestTourLocation(targetActivity, customerLookup, tourItem, source, dialog, which), R.string.cancelLabel, null, alertOnDismissListener);
            }
        }
    }

    /**
     * Rebuilds a LocationRecord from the flat fields stored in the pending record; the provider
     * type is fetched again by its stored id through the stock service.
     */
    private static LocationRecord buildEnterLocation(TemporaryPresenceDurationData temporaryPresenceDurationData) {
        LocationRecord locationRecord = new LocationRecord();
        locationRecord.setId(temporaryPresenceDurationData.getEnterLocationId());
        locationRecord.setLatitude(temporaryPresenceDurationData.getEnterLocationLatitude());
        locationRecord.setLongitude(temporaryPresenceDurationData.getEnterLocationLongitude());
        locationRecord.setAccuracy(temporaryPresenceDurationData.getEnterLocationAccuracy());
        locationRecord.setProviderType(ServiceLocator.getStockService().getAddress(temporaryPresenceDurationData.getEnterLocationProviderTypeId()));
        return locationRecord;
    }

    /**
     * Converts from Milliseconds to formated string as
     * "hh:mm:ss" or "mm:ss" if hours is zero
     *
     * @param duration Duration in Milliseconds
     * @return Duration in "hh:mm:ss" or "mm:ss" format
     */
    public static String formatDuration(Long duration) {
        // Traced for 3725000 ms: 3725 s, 62 min and 1 h; minute becomes 62 - 60 = 2 and second
        // becomes 3725 - 120 - 3600 = 5, giving "01:02:05". For 125000 ms, hour is 0, so the short
        // form gives "02:05".
        long second = TimeUnit.MILLISECONDS.toSeconds(duration);
        long minute = TimeUnit.SECONDS.toMinutes(second);
        long hour = TimeUnit.MINUTES.toHours(minute);
        // Whole hours are taken out of the minutes, then whole minutes and hours out of the
        // seconds, which leaves minute and second each in 0 to 59.
        minute = minute - TimeUnit.HOURS.toMinutes(hour);
        second = second - TimeUnit.MINUTES.toSeconds(minute) - TimeUnit.HOURS.toSeconds(hour);

        // Formatter uses the "fa" locale's zero digit for these numbers, so the digits follow that
        // locale, not the device default; hours above 99 simply print wider.
        return hour > 0 ? String.format(new Locale("fa"), "%1$02d:%2$02d:%3$02d", hour, minute, second) :
                String.format(new Locale("fa"), "%1$02d:%2$02d", minute, second);
    }

    /**
     * Returns null when the key is missing or holds an empty string; otherwise Gson parses the
     * stored JSON.
     */
    private static TemporaryPresenceDurationData loadTempDuration(Activity a) {
        SharedPreferences sp = a.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = sp.getString("TempPresenceDurationTag", "");
        if (!json.isEmpty())
            return gson.fromJson(json, TemporaryPresenceDurationData.class);
        else
            return null;
    }

    /**
     * Warns and returns false when fewer than MinOrderTime minutes have passed since the start
     * date; a missing setting allows any time. With MinOrderTime 5 and an entry 180000 ms ago,
     * 180000 < 300000, so the warning shows and false is returned.
     */
    private static boolean checkMinOrderTime(Activity a, Date souceSectionCreateDate) {
        SettingsService st = ServiceLocator.getSettingsService();

        long interval = elapsedMillis(souceSectionCreateDate, null);
        Long minOrderTime = st.getSettingLong("MinOrderTime");
        if (minOrderTime != null) {
            if ((interval < TimeUnit.MINUTES.toMillis(minOrderTime))) {
                // The setting is read a second time only to fill in the message.
                UiHelper.showSimpleMessageDialog(a, R.string.warning, String.format(a.getString(R.string.lessThanMinTimeForOrder), st.getSettingLong("MinOrderTime").toString()));
                return false;
            }
        }

        return true;
    }

    /**
     * proceed() runs only after the entry time is stored; if storing fails, the screen does not
     * continue and the error is only printed.
     */
    private static void recordEnterTime(TourItemService tcs, ServiceOrder tcd, BaseDeliveryFragment source, DialogInterface dialog, int which) {
        try {
            tcs.setEnterTime(tcd.getId(), new Date(DateTimeUtils.getCurrentTimeMillis()));
            source.proceed();
        } catch (BusinessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Location callback that saves a new pending record for this customer, replacing any earlier
     * one, and then proceeds. A null fix still saves the customer id, the entry time and the area
     * flag.
     */
    private static void captureCustomerLocation(Customer2 customer, LocationFetcher locationFetcher, Activity targetActivity, BaseDeliveryFragment source, LocationRecord locationRecord) {
        try {
            TemporaryPresenceDurationData temporaryPresenceDurationData = new TemporaryPresenceDurationData();
            temporaryPresenceDurationData.setCustomerId(customer.getId());
            if (locationRecord != null) {
                temporaryPresenceDurationData.setEnterLocationId(locationRecord.getId());
                temporaryPresenceDurationData.setEnterLocationLatitude(locationRecord.getLatitude());
                temporaryPresenceDurationData.setEnterLocationLongitude(locationRecord.getLongitude());
                temporaryPresenceDurationData.setEnterLocationProviderTypeId(locationRecord.getProviderType().getId());
                temporaryPresenceDurationData.setEnterLocationAccuracy(locationRecord.getAccuracy());
            }
            temporaryPresenceDurationData.setEnterTime(DateTimeUtils.getCurrentTimeMillis());
            // Only the first address is checked; with no addresses, or no settings on the first
            // one, the fix counts as outside the area.
            temporaryPresenceDurationData.setEnterLocationIsInCustomerArea(customer.getAddresses() == null || customer.getAddresses().isEmpty() || customer.getAddresses().get(0).getSettings() == null
                    ? false : locationFetcher.isWithinRadius(locationRecord, customer.getAddresses().get(0).getSettings()));
            saveTempDuration(targetActivity, temporaryPresenceDurationData);
            source.proceed();
        } catch (BusinessException e) {
            // If anything throws, nothing is saved and the screen does not continue.
            e.printStackTrace();
        }
    }

    /**
     * The same policy object both fetches the fix and later judges whether it lies within the
     * first address's area, and that area is also passed to the request.
     */
    private static void requestCustomerLocation(Activity targetActivity, Customer2 customer, BaseDeliveryFragment source, DialogInterface dialog, int which) {
        LocationFetcher container = new BrokerTimeLocationPolicy(targetActivity);
        LocationHelper.requestLocation(r -> captureCustomerLocation(customer, container, targetActivity, source, r),
                targetActivity, container, false, false, (customer.getAddresses() == null || customer.getAddresses().isEmpty()) ? null : customer.getAddresses().get(0).getSettings(),
                R.string.ifEnterToTourFailPresenceDurationWillNoCompleted);
    }

    /**
     * Unlike the off-tour path, the visit is registered at once against the tour item. It is timed
     * when this callback runs and judged against the route's settings, or null when the item has
     * no route.
     */
    private static void saveTourLocation(CustomerLookup customerLookup, ServiceOrder tourItem, LocationFetcher locationFetcher, BaseDeliveryFragment source, LocationRecord locationRecord) {
        try {
            customerLookup.registerCustomerVisit(tourItem.getId(), new Date(DateTimeUtils.getCurrentTimeMillis()), locationRecord, locationFetcher.isWithinRadius(locationRecord, tourItem.getRoute() != null ? tourItem.getRoute().getSettings() : null));
            source.proceed();
        } catch (BusinessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors requestCustomerLocation, but the area passed in is the tour item's route settings.
     */
    private static void requestTourLocation(Activity targetActivity, CustomerLookup customerLookup, ServiceOrder tourItem, BaseDeliveryFragment source, DialogInterface dialog, int which) {
        LocationFetcher container = new BrokerTimeLocationPolicy(targetActivity);
        LocationHelper.requestLocation(r -> saveTourLocation(customerLookup, tourItem, container, source, r),
                targetActivity, container, false, false, tourItem.getRoute() != null ? tourItem.getRoute().getSettings() : null,
                R.string.ifEnterToTourFailPresenceDurationWillNoCompleted
        );
    }

    /**
     * Returns true whenever no visit is tracked, and otherwise applies the minimum order time
     * check. Visit or customer2 must be given, because the customer id is read unconditionally.
     */
    public static boolean isVisitTimeValid(Activity activity, ServiceOrder visit, Customer2 customer2) throws BusinessException {
        CustomerLookup customerLookup = ServiceLocator.getCustomerLookup();
        DocumentService2 documentService = ServiceLocator.getDocumentService();
        Customer2 effectiveCustomer;
        ServiceOrder effectiveTourItem;
        if (visit != null) {
            effectiveCustomer = customer2 == null ? visit.getPlace() : customer2;
            effectiveTourItem = visit;
        } else {
            if (customer2 != null && documentService.hasTourItem(customer2.getId())) {
                try {
                    effectiveTourItem = documentService.getTourItemByCustomer(customer2.getId());
                } catch (BusinessException e) {
                    effectiveTourItem = null;
                }
            } else {
                effectiveTourItem = null;
            }
            effectiveCustomer = customer2;
        }
        if (ReadinessChecks.canSaveBrokerTimeWithCustomer(effectiveCustomer.getId()) && documentService.getActiveTour() != null) {
            if (effectiveTourItem != null) {
                // A tour visit is timed from the created date of the customer detail loaded for
                // the tour item; a visit that is not active is not checked.
                if (customerLookup.isCustomerActive(effectiveTourItem.getId())) {
                    Date currentVisitEnterDate = customerLookup.loadCustomerDetail(effectiveTourItem.getId()).getCreatedDate();
                    return checkMinOrderTime(activity, currentVisitEnterDate);
                }
            } else {
                // An off-tour customer is timed from the entry time in the pending record, but
                // only when the record belongs to this customer.
                TemporaryPresenceDurationData data = loadTempDuration(activity);
                if (data != null && data.getCustomerId() != null && data.getCustomerId().equals(customer2.getId()))
                    return checkMinOrderTime(activity, new Date(data.getEnterTime()));
            }
        }
        return true;
    }

    /**
     * A saved document or receipt ends its customer's visit on the tour that was entered and not yet left: its exit
     * time, the device's fix and whether that lies in the visit's address radius are stored (as the entry stored them);
     * then the screen goes on.
     */
    public static void exitVisit(Activity activity, Long customerId, Runnable then) {
        CustomerLookup visits = ServiceLocator.getCustomerLookup();
        ServiceOrder visit = visitOf(customerId);
        // A visit that is missing, not active, or marked by hasCustomerDebt is not closed here,
        // and the continuation runs at once.
        if (visit == null || !visits.isCustomerActive(visit.getId()) || visits.hasCustomerDebt(visit.getId())) {
            then.run();
            return;
        }
        // The id, the area and the fetcher are fixed here and captured by the location callback.
        final Long visitId = visit.getId();
        final LocationRecord area = visit.getRoute() != null ? visit.getRoute().getSettings() : null;
        final LocationFetcher fetcher = new BrokerTimeLocationPolicy(activity);
        // The continuation runs after the exit has been attempted, even when unregistering failed
        // and an error dialog was shown.
        LocationHelper.requestLocation(location -> {
            try {
                visits.unregisterCustomerVisit(visitId, new Date(DateTimeUtils.getCurrentTimeMillis()), location,
                        fetcher.isWithinRadius(location, area));
            } catch (BusinessException e) {
                UiHelper.showExceptionDialog(activity, R.string.presenceDurationTitle, e);
            }
            then.run();
        }, activity, fetcher, false, false, area, R.string.presenceDurationTitle);
    }
}
