package com.sg.norsalor.common.alarm;

import app.model2.SensorReading;
import app.model2.NamedEntry;

import app.util.DateTimeUtils;
import app.util.AppUtils;

import app.location.policy.LocationCallback;
import app.location.policy.RequiredLocationPolicy;

import app.location2.LocationHelper;

import app.location.AlarmScheduler;

import app.service.PaymentRepository;
import app.service.SettingsService;
import app.service.StockService;

import app.sales.ServiceLocator;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.common.gps.LocationModel;

/**
 * Alarm-started service that reschedules itself and records one location reading per run.
 */
public class LocationTrackingService extends Service {

    private PaymentRepository dataService = ServiceLocator.getPaymentRepository();
    private StockService appSession = ServiceLocator.getStockService();
    SensorReading trackingRecord;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        SettingsService settingsService = ServiceLocator.getSettingsService();
        // Next run is LocationTrackingDuration minutes ahead, e.g. 5 gives now + 300000 ms; a
        // non-numeric setting throws.
        if (LocationHelper.hasLocationTrackingDuration()) {
            AlarmScheduler.scheduleAlarm(this, System.currentTimeMillis() + Long.valueOf(settingsService.getSettingString("LocationTrackingDuration")) * 60000, 1, 101);
        }

        // The record is filled in two stages: keys now, position later in the callback.
        if (LocationHelper.hasLocationTrackingDuration()) {
            try {
                trackingRecord = new SensorReading();
                trackingRecord.setCount(DateTimeUtils.getCurrentTimeMillis());
                trackingRecord.setFirstKey(dataService.findLatestTrackingSetting().getParentId());
                trackingRecord.setSecondKey(dataService.findLatestTrackingSetting().getQuantity());
                trackingRecord.setName(AppUtils.getAndroidId(this));
                new RequiredLocationPolicy(this).requestLocation(new LocationCallback() {
                    @Override
                    public void onLocationChanged(LocationModel locationModel) {
                        // Locks on the delivered model object, not on this service.
                        synchronized (locationModel) {
                            try {
                                if (locationModel.getLocation() != null) {
                                    // Provider quantity stays unset if no LOCATION_PROVIDER_TYPE
                                    // entry matches the provider name.
                                    for (NamedEntry type : appSession.listLookups("LOCATION_PROVIDER_TYPE")) {
                                        if (type.getName().equalsIgnoreCase(locationModel.getLocation().getProvider())) {
                                            trackingRecord.setQuantity(type.getId());
                                            break;
                                        }
                                    }
                                    trackingRecord.setAmount(locationModel.getLocation().getLatitude());
                                    trackingRecord.setRate(locationModel.getLocation().getLongitude());
                                    trackingRecord.setTotal((double) locationModel.getLocation().getAccuracy());
                                } else
                                    trackingRecord.setNote(locationModel.getErrorMessage());
                                NamedEntry status = appSession.findAddress("LOCATION_TRACKING_STATUS", "0");
                                trackingRecord.setOrdinal(status.getId());

                                dataService.saveLocation(trackingRecord);

                                // Stops only after a save attempt; a BusinessException leaves the
                                // service running.
                                stopSelf();
                            } catch (BusinessException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }, false);
            } catch (BusinessException ex) {
                ex.printStackTrace();
            }
        }
        // Sent right away, whether or not the location request has finished.
        sendBroadcast(new Intent("LOCATION_TRACKING_INTENT_FILTER_ACTION"));
        return START_STICKY;
    }
}
