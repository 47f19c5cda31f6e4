/*
 * Base screen for map activities. In onCreate it sets up the theme, layout, toolbar, location
 * client and a RouteMapView, then adds the map fragment to the layout. When the map reports that
 * it has loaded, initMap applies the default camera and a centre marker and then calls the
 * subclass hook configureMap. The Google API client connects in onResume and disconnects in
 * onPause. Subclasses supply the connection and location callbacks that the implemented interfaces
 * require.
 */
package com.sg.norsalor.map.google;

import app.ui.helpers.CrashHandler;
import helpers.DialogHelper;

import app.locale.LocaleHelper;

import app.dratano.list.ThemeManager;

import app.location2.LocationHelper;

import app.map.listener.MapLoadedListener;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.sg.norsalor.R;
import com.sg.norsalor.map.common.MapHost;
import com.sg.norsalor.ui.components.DmToolbar;

import map.route.RouteMapView;

import model.map.Coordinate;

public abstract class GoogleBasicMapActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * A subclass can set this before onCreate runs, and any value of zero or less falls back to
     * R.layout.activity_map.
     */
    protected int layoutId = 0;
    protected MapHost mapHost;
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    private Fragment mapFragment;
    /**
     * Passed to setOnMarkerClickListener2, so initMap runs once the map host reports that it has
     * loaded.
     */
    MapLoadedListener mapLoadedListener = new MapLoadedListener() {
        @Override
        public void onMapLoaded() {
            initMap(mapHost);
        }
    };


    private void buildApiClient(){
        // The client is built only once, so repeated calls reuse the same connection object.
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }
    private void createLocationRequest(){
        locationRequest = new LocationRequest();
        // Asks for updates every 5000 ms but accepts them as often as every 1000 ms, at high
        // accuracy.
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrapContextWithSavedLocale(base));
    }

    public void setupToolbar() {
        DmToolbar toolbar = findViewById(R.id.dm_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.getIvDrawer().setVisibility(View.INVISIBLE);
        }
    }

    protected void initMap(MapHost mapHost) {
        // mapFragment stays null when the map was not ready in onCreate, so no defaults are
        // applied and configureMap is never called.
        if (mapFragment != null) {
            mapHost.setZoomControlsEnabled(false);
            // The default view is a fixed centre with a marker and zoom 5.25, and configureMap
            // runs afterwards so a subclass can override these settings.
            Coordinate center = new Coordinate(Double.valueOf("32.4279"), Double.valueOf("53.6880"));
            mapHost.setZoom(5.25f);
            mapHost.addMarker2(center, false);
            configureMap(mapHost);
        }
    }

    public abstract void configureMap(MapHost mapHost);

    public View getContentView() {
        return getWindow().getDecorView().findViewById(android.R.id.content);
    }

    protected boolean isLocationValid(Location location) {
        return LocationHelper.isLocationAccurateAndRecent(location);
    }

    /**
     * apiClient must be connected first: it connects in onResume, and locationRequest comes from
     * onCreate. Flushing delivers any batched locations before the new request starts.
     */
    protected void startLocationUpdates() {
        DialogHelper.showSnackbarLong(this, getContentView(), getString(R.string.hint_finding_location));
        FusedLocationProviderApi api=LocationServices.FusedLocationApi;
        api.flushLocations(apiClient);
        api.requestLocationUpdates(apiClient, locationRequest, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CrashHandler.getInstance().setActivity(this);
        Thread.setDefaultUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
        // The theme must be set before super.onCreate and setContentView, or the views are
        // inflated with the old theme.
        setTheme(ThemeManager.currentTheme().getResource());
        if (layoutId <= 0)
            layoutId = R.layout.activity_map;
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        setupToolbar();
        buildApiClient();
        createLocationRequest();
        mapHost = new RouteMapView(this);
        // If the map is unavailable, a message replaces the map and the method returns early, so
        // no fragment is added and no load listener is registered.
        if (!mapHost.isReady()) {
            LinearLayout layoutView = (LinearLayout) findViewById(R.id.layout);
            TextView textView = new TextView(this);
            textView.setText(getResources().getString(R.string.map_not_available));
            layoutView.addView(textView);
            return;
        }
        mapFragment = mapHost.getMapFragment();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // The fragment is placed in R.id.layout, the same container that holds the "not available"
        // message in the fallback path.
        fragmentTransaction.add(R.id.layout, mapFragment);
        fragmentTransaction.commit();
        mapHost.setOnMarkerClickListener2(mapLoadedListener);
    }

    @Override
    protected void onPause() {
        // Disconnecting here matches the connect call in onResume, so the client is connected only
        // while the activity is in the foreground.
        apiClient.disconnect();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        apiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
