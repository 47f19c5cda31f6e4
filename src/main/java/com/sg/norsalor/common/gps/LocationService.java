package com.sg.norsalor.common.gps;

import app.location.ui.AppPermissions;

import app.location2.LocationHelper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import androidx.annotation.RequiresPermission;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.sg.norsalor.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One-shot fused location fetch that reports exactly one result, a fix or an error, then stops.
 */
public class LocationService extends Service implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    private ResultReceiver resultReceiver;
    private Timer timeoutTimer;
    /**
     * Guards single delivery across the timer, connection callbacks and location updates.
     */
    private boolean locationSent = false;

    private synchronized boolean markSent() {
        if (locationSent) return false;
        locationSent = true;
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void buildApiClient() {
        if (apiClient == null)
            apiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
    }

    private void buildLocationRequest() {

        locationRequest = new LocationRequest();
        locationRequest.setInterval(2000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intent must carry the "receiver" extra; with START_REDELIVER_INTENT it is redelivered
        // after a restart.
        resultReceiver = intent.getParcelableExtra("receiver");
        buildApiClient();
        // Requests updates every 2 s, at most every 1 s, at high accuracy.
        buildLocationRequest();
        apiClient.connect();
        if (timeoutTimer != null) timeoutTimer.cancel();
        timeoutTimer = new Timer();
        // If no usable fix arrives within 20000 ms, a timeout error is delivered.
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer thread and main-thread callbacks both test and set this flag through
                // the synchronized markSent().
                if (markSent()) {
                    String errorMessage = getString(R.string.beyondTime);
                    deliverResult(null, errorMessage);
                }
            }
        }, 20000);//20seconds timeout
        return START_REDELIVER_INTENT;
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onConnected(Bundle bundle) {
        // Without permission, nothing is requested and only the timeout will end the fetch.
        if (!AppPermissions.LOCATION_PERMISSIONS.isGranted(this)) return;
        requestLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
        if (markSent()) {
            deliverResult(null, getString(R.string.beyondTime));
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (markSent()) {
            deliverResult(null, getString(R.string.beyondTime));
        }
    }

    @RequiresPermission(anyOf = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION})
    private void requestLocationUpdates() {
        FusedLocationProviderApi api = LocationServices.FusedLocationApi;
        api.flushLocations(apiClient);
        api.requestLocationUpdates(apiClient, locationRequest, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stale or inaccurate fixes are ignored and updates keep coming until the timeout.
        if (!LocationHelper.isLocationAccurateAndRecent(location)) return;

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        
        if (markSent()) {
            deliverResult(location, null);
        }
    }

    @Override
	public void onDestroy() {
		// Assumes onStartCommand built the client; a destroy with no start would throw here.
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
		apiClient.disconnect();
		super.onDestroy();
	}

    /**
     * Result code is always 100; callers tell success from failure by a null location or error
     * message.
     */
    private void deliverResult(Location location, String errorMessage) {
        LocationModel locationModel = new LocationModel();
        locationModel.setErrorMessage(errorMessage);
        locationModel.setLocation(location);

        Bundle bundle = new Bundle();
        bundle.putParcelable("location", locationModel);
        resultReceiver.send(100, bundle);

        stopSelf();
    }
}
