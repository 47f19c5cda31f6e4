/*
 * Shows a tour's customers on a map around the device location, with a route from that location
 * through every item that is shown. The tour is loaded from the TOUR_ID intent extra in onCreate
 * and reloaded in onResume. filterItems asks the items finder for the tour's markers and keeps
 * those within the radius chosen in the map spinner. drawRoute then clears the map, requests a
 * multi-stop route and adds one marker per kept item. The first location fix, onResume and either
 * spinner change rerun this pair, while marker and info-window taps look up the customer by item
 * key to show its address or a detail dialog.
 */
package com.sg.norsalor.ui.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import lib.core.app.business.TourDataManager;
import lib.core.app.business.factory.ServiceProvider;
import lib.core.app.map.model.MapItem;
import lib.core.app.map.geo.GeoPoint;
import lib.core.app.util.DialogUtils;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.data.Tour;
import com.sg.norsalor.data.TourCustomer;
import com.sg.norsalor.map.mapir.MapirBasicMapActivity;
import com.sg.norsalor.map.mapir.MapItemMarker;
import com.sg.norsalor.map.mapir.GeoUtils;
import com.sg.norsalor.ui.tour.TourActivity;
import com.sg.norsalor.ui.tour.touritem.StatusColorItem;
import com.sg.norsalor.ui.tour.touritem.StatusColorProvider;

import ir.zallenex.sdk_common.MapirLatLng;
import ir.zallenex.sdk_map.annotations.IconFactory;
import ir.zallenex.sdk_map.annotations.Marker;
import ir.zallenex.sdk_map.annotations.MarkerOptions;
import ir.zallenex.sdk_map.geometry.LatLng;
import ir.zallenex.sdk_services.RouteMode;
import ir.zallenex.sdk_services.ServiceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TourMapirActivity extends MapirBasicMapActivity implements StatusColorProvider {

    private Tour tour;
    /**
     * Customers keyed by map item key; this same map is handed to the items finder and read by the
     * marker-tap and info-window handlers.
     */
    private Map<String, TourCustomer> tourCustomers = new HashMap<>();
    private TourDataManager tourDataManager = ServiceProvider.getTourDataManager();

    private QuaveRenFinder itemsFinder;

    /**
     * Items that passed the last radius filter; filterItems clears and refills it, and drawRoute,
     * drawMarkers and findItemByMarker all read it.
     */
    private List<MapItemMarker> mapItems = new ArrayList<>();

    private Spinner updateMapSpinner;
    private Spinner movingModeSpinner;
    private TextView addressText;

    /**
     * Does nothing until the map exists. With a location that passes isValidLocation it clears the
     * map before adding anything, then sends the current position as origin and each item in
     * mapItems, in list order, as a waypoint, with this activity as the route callback, and then
     * draws the markers. An invalid location only shows the low-accuracy message.
     */
    private void drawRoute() {
        if (map != null) {
            if (isValidLocation(lastLocation)) {
                map.clear();

                MapirLatLng origin = new MapirLatLng(lastLocation.getLatitude(), lastLocation.getLongitude());

                List<MapirLatLng> waypoints = new ArrayList<>();
                for (MapItemMarker mapItemMarker : mapItems) {
                    GeoPoint location = mapItemMarker.getLocation();
                    waypoints.add(new MapirLatLng(location.getLatitude(), location.getLongitude()));
                }

                ServiceHelper helper = new ServiceHelper();
                helper.getMultipleRouteInfo(origin, waypoints, getRouteMode(), TourMapirActivity.this);
                drawMarkers();
            } else {
                DialogUtils.showMessage(this, getRootView(), getString(R.string.cannot_draw_route_becuse_of_low_accuracy));
            }
        }
    }

    /**
     * Builds one marker per item from its icon resource, position, title and snippet, stores the
     * options on the item and adds them to the map; an empty list shows the no-coordinate message
     * instead.
     */
    private void drawMarkers() {
        if (!mapItems.isEmpty()) {
            for (MapItemMarker customerItem : mapItems) {
                Bitmap icon = loadBitmap(customerItem.getIconResId());
                MarkerOptions options = new MarkerOptions().position(new LatLng(customerItem.getLocation().getLatitude(), customerItem.getLocation().getLongitude()))
                        .title(customerItem.getTitle())
                        .snippet(customerItem.getSnippet())
                        .icon(IconFactory.getInstance(this).fromBitmap(icon));
                customerItem.setMarkerOptions(options);
                map.addMarker(options);
            }
        } else {
            DialogUtils.showMessage(this, getRootView(), getString(R.string.no_near_coordinate_found));
        }
    }

    /**
     * Matches on exact equality of latitude and longitude between the marker and each item's
     * location and returns the first match, or null; two items at the same coordinates resolve to
     * the earlier one in mapItems.
     */
    private MapItemMarker findItemByMarker(Marker marker) {
        LatLng markerPosition = marker.getPosition();
        for (MapItemMarker mapItem : mapItems) {
            if (mapItem.getLocation().getLatitude() == markerPosition.getLatitude()
                    && mapItem.getLocation().getLongitude() == markerPosition.getLongitude()) {
                return mapItem;
            }
        }

        return null;
    }

    /**
     * Spinner position 0 selects BASIC and 1 selects WALK; any other position, including no
     * selection, yields null.
     */
    private RouteMode getRouteMode() {
        int movingMode = movingModeSpinner.getSelectedItemPosition();

        switch (movingMode) {
            case 0:
                return RouteMode.BASIC;
            case 1:
                return RouteMode.WALK;
            default:
                return null;
        }
    }

    // Maps the selected spinner entry to a search radius in meters (-1 means all items) and sets the zoom
    private int getSearchRadius() {
        int radius = 0;
        int position = updateMapSpinner.getSelectedItemPosition();
        // Example: position 2 gives a 300 m radius and zoom 16. A position outside 0–4 leaves the
        // radius at 0, so only items at distance 0 pass, and keeps the previous zoom.
        switch (position) {
            case 0:
                radius = -1;
                defaultZoom = 12;
                break;
            case 1:
                radius = 100;
                defaultZoom = 17;
                break;
            case 2:
                radius = 300;
                defaultZoom = 16;
                break;
            case 3:
                radius = 500;
                defaultZoom = 15;
                break;
            case 4:
                radius = 1000;
                defaultZoom = 14;
                break;
        }

        return radius;
    }

    /**
     * Shows the address of the customer behind the tapped marker; a marker with no matching item
     * or customer leaves the text as it was. Returns false in every case.
     */
    private boolean onMarkerSelected(Marker marker) {
        TourCustomer customer = null;
        MapItem markerItem = findItemByMarker(marker);
        if (markerItem != null) {
            customer = tourCustomers.get(markerItem.getKey());
        }

        if (customer != null) {
            addressText.setText(customer.getCustomerAddress().getAddress());
            addressText.setVisibility(View.VISIBLE);
        }

        return false;
    }

    /**
     * Any map tap hides the address shown by a marker tap; the tapped position is not used.
     */
    private void hideAddress(LatLng latLng) {
        addressText.setVisibility(View.GONE);
    }

    /**
     * Reloads the customer by id with both flags set before showing the detail dialog, so the
     * dialog gets the data manager's result rather than the entry held in tourCustomers. A
     * BusinessException from the load is shown as an error dialog. Returns false in every case.
     */
    private boolean onInfoWindowClicked(Marker marker) {
        MapItem mapItem = findItemByMarker(marker);

        if (mapItem != null) {
            try {
                TourCustomer customer = tourCustomers.get(mapItem.getKey());
                TourCustomer customerDetail =
                        tourDataManager.getTourCustomer(customer.getId(), true, true);
                TourMapItemDialog dialog = new TourMapItemDialog(customerDetail);
                dialog.showDialog(getFragmentManager());
            } catch (BusinessException e) {
                DialogUtils.showErrorDialog(this, R.string.unhandled_exception, e);
            }
        }

        return false;
    }

    /**
     * A tour id of -1 means no TOUR_ID extra was given; load failures are reported and keep the
     * previous tour.
     */
    private void loadTour(long tourId) {
        if (tourId != -1) {
            try {
                tour = tourDataManager.getTour(tourId, true, true);
            } catch (BusinessException e) {
                DialogUtils.showErrorDialog(this, R.string.unhandled_exception, e);
            }
        }
    }

    /**
     * Created on the first call and reused afterwards, so every filter pass queries the same
     * finder built with tourCustomers.
     */
    public QuaveRenFinder getItemsFinder() {
        if (itemsFinder == null) {
            itemsFinder = new QuaveRenFinder(tourCustomers);
        }

        return itemsFinder;
    }

    /**
     * Runs only once a location exists. Radius -1 keeps every item from the finder; otherwise each
     * item's distance from lastLocation is compared with the radius, so with 300 an item 250 away
     * is kept and one 350 away is dropped. Calling getSearchRadius here also updates defaultZoom
     * as a side effect.
     */
    private void filterItems() {
        if (lastLocation != null) {
            mapItems.clear();

            int radius = getSearchRadius();
            List<MapItemMarker> items = getItemsFinder().getQuaveRen(tour);

            if (radius == -1) {
                mapItems.addAll(items);
            } else {
                for (MapItemMarker mapItem : items) {
                    GeoPoint gp = mapItem.getLocation();
                    MapirLatLng item = new MapirLatLng(gp.getLatitude(), gp.getLongitude());
                    MapirLatLng user = new MapirLatLng(lastLocation.getLatitude(), lastLocation.getLongitude());

                    if (GeoUtils.distance(user, item) <= radius) {
                        mapItems.add(mapItem);
                    }
                }
            }
        }
    }

    /**
     * Moves the map spinner to its first entry without animation and sets zoom 10; the next
     * filterItems call runs getSearchRadius, which sets zoom 12 for that entry.
     */
    private void resetMapZoom() {
        updateMapSpinner.setSelection(0, false);
        defaultZoom = 10;
    }

    @Override
    public void onBackPressed() {
        // Back returns to TourActivity instead of finishing; CLEAR_TOP with SINGLE_TOP reuses an
        // existing TourActivity and removes the activities above it.
        Intent intent = new Intent(this, TourActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onConnected() {
        // The address view and the listeners are wired only when the map exists; the address stays
        // hidden until a marker is tapped.
        if (map != null) {
            addressText = (TextView) findViewById(R.id.tour_map_customer_address);
            addressText.setVisibility(View.GONE);

            map.setOnMarkerClickListener(this::onMarkerSelected);
            map.setOnMapClickListener(this::hideAddress);
            map.setOnInfoWindowClickListener(this::onInfoWindowClicked);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Get data
        long tourId = getIntent().getLongExtra("TOUR_ID", -1);
        // The tour is loaded and the layout id set before super.onCreate; the spinners are looked
        // up after it, then the moving mode and the map radius are preset.
        loadTour(tourId);

        contentLayoutId = R.layout.activity_customer_tour_mapir;

        super.onCreate(savedInstanceState);

        setupMovingSpinner();
        setupMapSpinner();
        selectMovingMode();
        resetMapZoom();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tour_map_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Makes only the first non-null location fix filter and draw; later fixes go to the superclass
     * without a redraw here.
     */
    private boolean firstLocationPending = true;

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        if (location != null) {
            if (firstLocationPending) {
                filterItems();
                drawRoute();
                firstLocationPending = false;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The color help item opens the legend built by getStatusItems; every item still reaches
        // the superclass.
        if (item.getItemId() == R.id.color_help)
            DialogUtils.showColorHelp(this, getStatusItems());

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads the current tour by its own id so that filterItems, which onResume runs next, works
     * on freshly loaded data; before any tour is loaded it does nothing.
     */
    private void loadMovedTour() {
        if (tour != null)
            loadTour(tour.getId());
    }

    @Override
    protected void onResume() {
        // Each resume reloads, refilters and redraws; filterItems skips while no location is
        // known, and drawRoute skips while the map is missing.
        super.onResume();
        loadMovedTour();
        filterItems();
        drawRoute();
    }

    /**
     * Walk mode in the finder maps to spinner position 1 (WALK), otherwise 0 (BASIC), matching
     * getRouteMode.
     */
    private void selectMovingMode() {
        if (QuaveRenFinder.isWalkMode())
            movingModeSpinner.setSelection(1);
        else
            movingModeSpinner.setSelection(0);
    }

    private void setupMovingSpinner() {
        movingModeSpinner = (Spinner) findViewById(R.id.user_moving_mode_spinner);
        // A moving-mode change redraws the route with the new mode once a location exists; the
        // item set is not refiltered.
        movingModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                if (lastLocation != null)
                    drawRoute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setupMapSpinner() {
        updateMapSpinner = (Spinner) findViewById(R.id.tour_update_map_spinner);
        // A radius change refilters the items, which also updates the zoom, and then redraws, once
        // a location exists.
        updateMapSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                if (lastLocation != null) {
                    filterItems();
                    drawRoute();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public List<StatusColorItem> getStatusItems() {
        List<StatusColorItem> items = new ArrayList<>();
        items.add(new StatusColorItem(23, findViewById(R.id.vStatusColor)));

        return items;
    }
}
