/*
 * Abstract base activity that hosts a map and keeps it tied to the device location. onCreate
 * applies the theme and the layout named by the subclass's contentLayoutId, then checks location
 * permissions. Once they are granted, setupMap wires the locate button and fetches the map
 * asynchronously, which loads a remote style. When the style has loaded, the location component is
 * enabled and fed by this class's own location engine, and then the onMapReady hook runs. The map,
 * style, engine, last location and pending-permission flag are shared fields; lifecycle callbacks
 * forward to the MapView and pause or resume location updates, and route responses are drawn as a
 * polyline.
 */
package com.sg.norsalor.map.mapir;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static colors.ColorUtils.getColorHex;
import static app.location.ui.AppPermissions.LOCATION_PERMISSIONS;

import app.location.ui.RuntimePermissionsHelper;
import app.location.ui.UIRuntimePermission;

import app.location2.LocationHelper;

import app.locale.LocaleHelper;

import app.ui.helpers.CrashHandler;

import app.map.geo.MapirSetup;

import app.dratano.list.ThemeManager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineProvider;
import com.mapbox.android.core.location.LocationEngineRequest;
import com.mapbox.android.core.location.LocationEngineResult;
import com.mapbox.geojson.LineString;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.location.LocationComponentOptions;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.plugins.annotation.LineManager;
import com.mapbox.mapboxsdk.plugins.annotation.LineOptions;
import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmToolbar;

import ir.zallenex.servicesdk.ResponseListener;
import ir.zallenex.servicesdk.model.base.MapirError;
import ir.zallenex.servicesdk.model.inner.RouteItem;
import ir.zallenex.servicesdk.response.RouteResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class MapIrBasicMapActivity
        extends AppCompatActivity
        implements LocationEngineCallback<LocationEngineResult>, ResponseListener<RouteResponse> {

    /**
     * Looked up in onCreate from R.id.mapView, so every subclass layout must contain a view with
     * that id.
     */
    MapView mapView;
    /**
     * Subclasses must assign a real layout before super.onCreate, because onCreate passes this
     * value straight to setContentView and the default of 0 names no layout.
     */
    protected int contentLayoutId = 0;
    protected MapboxMap mapboxMap;
    protected Style mapStyle;
    /**
     * Used together with maxWaitTimeMs in every engine request: fixes are asked for every 1000 ms,
     * and the engine may hold them for up to 5000 ms, about five intervals, before delivering
     * them.
     */
    final long updateIntervalMs = 1000;
    long maxWaitTimeMs = 5000;
    /**
     * Overwritten by each engine result in onSuccess and by the locate button when the component
     * has a last known fix.
     */
    protected Location lastLocation = null;
    protected float zoomLevel = 16f;

    private FusedLocationProviderClient locationClient;
    /**
     * Null until the first startLocationUpdates call, so onStart and onStop only restart or remove
     * updates once the location component has been enabled.
     */
    private LocationEngine locationEngine;
    /**
     * Set when the permission dialog is shown instead of the map, so onStart can retry the setup
     * when the user returns to the activity.
     */
    private boolean permissionsPending = false;

    /**
     * Called after the map style has loaded and location component initialized.
     * Override this if you need to do extra stuff.
     */
    protected void onMapReady() {
        // default: do nothing
    }

    private void loadMapStyle(MapboxMap mapboxMap) {
        // The map is stored before setStyle so that onStyleLoaded finds it non-null and can enable
        // the location component.
        this.mapboxMap = mapboxMap;
        mapboxMap.setStyle(new Style.Builder().fromUri("https://zallenex.ir/vector/styles/main/main_mobile_style.json"),
                this::onStyleLoaded);
    }

    /**
     * The granted map passed in is not consulted; the result is recomputed from the helper, so a
     * partial grant counts as missing. With everything granted the map is set up; otherwise a
     * forced dialog lists what is missing and the pending flag makes onStart try again.
     */
    private void onPermissionResult(Map<String, Boolean> granted) {
        var helper = RuntimePermissionsHelper.INSTANCE;
        List<UIRuntimePermission> missing = helper.getMissingPermissions(this);
        boolean allGranted = helper.getMissingPermissions(this).isEmpty();

        if (allGranted) {
            permissionsPending = false;
            setupMap();
        } else {
            helper.showForcedPermissionsDialog(this, missing);
            permissionsPending = true;
        }
    }

    private void requestLocationPermissions() {
        var launcher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                this::onPermissionResult
        );

        // Only permissions not yet held are requested. For example, with coarse granted and fine
        // denied, the launcher asks for fine alone, and with both held nothing is launched.
        ArrayList<String> needed = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(getApplicationContext(), ACCESS_FINE_LOCATION) != PERMISSION_GRANTED)
            needed.add(ACCESS_FINE_LOCATION);
        if (ContextCompat.checkSelfPermission(getApplicationContext(), ACCESS_COARSE_LOCATION) != PERMISSION_GRANTED)
            needed.add(ACCESS_COARSE_LOCATION);
        if (!needed.isEmpty()) launcher.launch(needed.toArray(new String[0]));
    }

    @RequiresPermission(anyOf = {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION})
    private void enableLocationComponent(@NonNull MapboxMap mapboxMap, @NonNull Style style) {
        LocationComponentOptions options = LocationComponentOptions.builder(this)
                .elevation(5)
                .accuracyAlpha(.6f)
                .accuracyColor(Color.RED)
                .build();

        // The component is activated without its default engine, so it shows only the fixes that
        // onSuccess pushes in through forceLocationUpdate. TRACKING keeps the camera following
        // those fixes, and COMPASS draws the bearing arrow.
        LocationComponent locationComponent = mapboxMap.getLocationComponent();
        locationComponent.activateLocationComponent(
                LocationComponentActivationOptions.builder(this, style)
                        .useDefaultLocationEngine(false)
                        .locationComponentOptions(options)
                        .build()
        );
        locationComponent.setLocationComponentEnabled(true);
        locationComponent.setCameraMode(CameraMode.TRACKING);
        locationComponent.setRenderMode(RenderMode.COMPASS);

        // Updates start only after activation, because onSuccess forwards each fix to the
        // component, which must already be active.
        startLocationUpdates();
    }

    @RequiresPermission(anyOf = {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION})
    private void startLocationUpdates() {
        // On a repeat call this listener is removed before it is registered again, so onStart or a
        // second enable never adds it twice.
        if (locationEngine == null) {
            locationEngine = LocationEngineProvider.getBestLocationEngine(this);
        } else {
            locationEngine.removeLocationUpdates(this);
        }
        LocationEngineRequest request = new LocationEngineRequest.Builder(updateIntervalMs)
                .setPriority(LocationEngineRequest.PRIORITY_HIGH_ACCURACY)
                .setMaxWaitTime(maxWaitTimeMs)
                .build();

        locationEngine.requestLocationUpdates(request, this, getMainLooper());
        // Delivers a cached fix to onSuccess without waiting for the first interval.
        locationEngine.getLastLocation(this);
    }

    private void initMapAsync() {
        mapView.getMapAsync(this::loadMapStyle);
    }

    private boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Probes the component by calling one of its getters: if the map is still null or the
     * component is not activated, the call throws and false is returned.
     */
    private boolean isLocationComponentReady() {
        try {
            mapboxMap.getLocationComponent().isLocationComponentEnabled();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The given location is always pushed to the component. The camera only moves when
     * the given location is non-null, and it then targets that location.
     */
    private void animateToLocation(float zoomLevel, Location location) {
        mapboxMap.getLocationComponent().forceLocationUpdate(location);
        if (location != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), zoomLevel);
            mapboxMap.animateCamera(cameraUpdate);
        }
    }

    private void updateLocation(Location location) {
        mapboxMap.getLocationComponent().forceLocationUpdate(location);
    }

    /**
     * Subclasses can filter fixes through this; the accuracy and age rules live in LocationHelper.
     */
    protected boolean isValidLocation(@Nullable Location location) {
        return LocationHelper.isLocationAccurateAndRecent(location);
    }

    /**
     * Three outcomes are possible. If the GPS provider is off, the component and updates are
     * re-enabled when the map and style exist, but the camera does not move. If the component is
     * not ready, nothing happens. Otherwise the camera zooms to the last known fix, or the fused
     * fix is only pushed to the component.
     */
    private void onMyLocationClicked(View view) {
        if (!isGpsEnabled(this)) {
            if (mapboxMap != null && mapStyle != null) enableLocationComponent(mapboxMap, mapStyle);
            return;
        }

        if (!isLocationComponentReady()) return;

        LocationEngineRequest request = new LocationEngineRequest.Builder(updateIntervalMs)
                .setPriority(LocationEngineRequest.PRIORITY_HIGH_ACCURACY)
                .setMaxWaitTime(maxWaitTimeMs)
                .build();

        // The engine is optional because the component was activated without its default one, so
        // this request runs only when the component holds an engine.
        if (mapboxMap.getLocationComponent().getLocationEngine() != null) {
            mapboxMap.getLocationComponent().getLocationEngine().requestLocationUpdates(request, this, getMainLooper());
        }

        // Get last known location
        Location location = mapboxMap.getLocationComponent().getLastKnownLocation();
        if (location != null) {
            this.lastLocation = location;

            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                    new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()),
                    16
            );
            mapboxMap.animateCamera(cameraUpdate);
        } else {
            // Fallback to fused location provider
            locationClient.getLastLocation().addOnSuccessListener(this::updateLocation);
        }
    }

    private void onStyleLoaded(@NonNull Style style) {
        // The style is stored even without permissions, so a later locate click can enable the
        // component with it.
        mapStyle = style;

        // onMapReady runs only when the component could be enabled; without permissions at this
        // moment the hook is not called.
        if (mapboxMap != null && LOCATION_PERMISSIONS.hasPermissions(this)) {
            enableLocationComponent(mapboxMap, mapStyle);
            onMapReady();
        }
    }

    // region Location callbacks
    @Override
    public void onSuccess(LocationEngineResult result) {
        // Every engine fix, whether periodic or from getLastLocation, is remembered and mirrored
        // onto the component's marker.
        this.lastLocation = result.getLastLocation();
        mapboxMap.getLocationComponent().forceLocationUpdate(lastLocation);
    }

    @Override
    public void onFailure(@NonNull Exception exception) {

    }
    // endregion

    // region Drawing
    /** A route the Map.ir web service answers (ServiceHelper.getRouteInfo) is drawn. */
    @Override
    public void onSuccess(@NonNull RouteResponse response) {
        drawRoute(response);
    }

    @Override
    public void onError(@NonNull MapirError error) {

    }

    public void drawRoute(RouteResponse routeResponse) {
        // Each call creates a new manager on the current map and style, so it needs the style to
        // have loaded first.
        LineManager lineManager = new LineManager(mapView, mapboxMap, mapStyle);

        // Only the first route is drawn, and the response must contain at least one.
        RouteItem route = routeResponse.getRoutes().get(0);
        LineString lineString = LineString
                .fromPolyline(route.getGeometry(), 5);
        LineOptions lineOptions = new LineOptions()
                .withGeometry(lineString)
                .withLineColor(getColorHex(this, R.color.primaryColor))
                .withLineWidth(5.0f);
        lineManager.create(lineOptions);
    }
    // endregion Drawing


    // region Utils
    protected Bitmap loadBitmap(int iconResId) {
        // Resource id 0 means no icon and yields null.
        if (iconResId == 0) return null;
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), iconResId, null);
        // A bitmap-backed drawable returns its own bitmap. Any other kind, such as a vector, is
        // drawn onto a new ARGB bitmap at its intrinsic size, so a 24 by 24 drawable gives a 24 by
        // 24 bitmap.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }

    public View getRootView() {
        // Returns the content frame that holds the layout set by setContentView, not the whole
        // decor view.
        return getWindow().getDecorView().findViewById(android.R.id.content);
    }
    // endregion Utils


    // region Locale & Context
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // The override configuration goes through LocaleHelper so that it does not replace the
        // locale applied in attachBaseContext.
        super.applyOverrideConfiguration(LocaleHelper.fixConfiguration(getBaseContext(), overrideConfiguration));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // This runs before onCreate, so every resource lookup in the activity already uses the
        // saved locale.
        super.attachBaseContext(LocaleHelper.wrapContextWithSavedLocale(newBase));
    }

    @Override
    public void finish() {
        // A second call while the activity is already finishing is ignored.
        if (!isFinishing()) {
            super.finish();
        }
    }
    // endregion Locale & Context


    // region Toolbar
    public void setupToolbar() {
        DmToolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // INVISIBLE hides the drawer icon but keeps its space in the toolbar layout.
            toolbar.getIvDrawer().setVisibility(View.INVISIBLE);
        }
    }

    // endregion Toolbar

    // region Lifecycle
    @RequiresPermission(anyOf = {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION})
    protected void locateAndZoom(float zoomLevel) {
        // Only proceed if GPS is enabled and the location component is ready
        if (!isGpsEnabled(this) || !isLocationComponentReady()) return;

        // Request location updates with engine
        LocationEngineRequest request = new LocationEngineRequest.Builder(updateIntervalMs)
                .setPriority(LocationEngineRequest.PRIORITY_HIGH_ACCURACY)
                .setMaxWaitTime(maxWaitTimeMs)
                .build();

        // As in the click handler, updates are requested only when the component holds an engine.
        if (mapboxMap.getLocationComponent().getLocationEngine() != null) {
            mapboxMap.getLocationComponent()
                    .getLocationEngine()
                    .requestLocationUpdates(request, this, getMainLooper());
        }

        // Always fetch last location via Fused
        locationClient.getLastLocation()
                .addOnSuccessListener(location -> animateToLocation(zoomLevel, location));
    }

    @RequiresPermission(allOf = {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION})
    protected void setupMap() {
        // Setup button or other map-dependent features
        setupLocateButton();

        // Initialize map
        initMapAsync();
    }

    @RequiresPermission(anyOf = {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION})
    protected void setupLocateButton() {
        View locateButton = findViewById(R.id.locationBtnFab);
        if (locateButton != null) {
            locateButton.setOnClickListener(this::onMyLocationClicked);
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    protected void onCreate(Bundle savedInstanceState) {
        // Crash handling gets this activity before anything else in onCreate can fail.
        CrashHandler.getInstance().setActivity(this);
        Thread.setDefaultUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());

        // init map
        MapirSetup.init(this);
        // The theme is set before super.onCreate and before inflation, so the views are created
        // with it.
        setTheme(ThemeManager.currentTheme().getResource());
        super.onCreate(savedInstanceState);
        setContentView(contentLayoutId);
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        setupToolbar();
        mapView = findViewById(R.id.mapView);
        // The MapView needs its own onCreate call with the saved state before any other lifecycle
        // call is forwarded to it.
        mapView.onCreate(savedInstanceState);

        // Check permissions
        var perms = LOCATION_PERMISSIONS;
        if (perms.hasPermissions(this)) {
            setupMap();
        } else {
            requestLocationPermissions();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onStart() {
        super.onStart();
        mapView.onStart();
        // Updates removed in onStop are registered again here, but only once the component has
        // created the engine.
        if (locationEngine != null) startLocationUpdates();

        // Resume permission setup if pending
        if (permissionsPending) {
            // When the user comes back with permissions granted the map is built; otherwise the
            // request is launched again.
            if (LOCATION_PERMISSIONS.hasPermissions(this)) {
                permissionsPending = false;
                setupMap();
            } else {
                requestLocationPermissions();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
        // Stops fixes while the activity is not visible; onStart registers them again.
        if (locationEngine != null) locationEngine.removeLocationUpdates(this);
    }
    // endregion Lifecycle
}
