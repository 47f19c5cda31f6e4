/*
 * Shows one customer's address on a map with a marker and a route to it from the device location.
 * onCreate reads the address settings and the customer from intent extras. When the map is ready,
 * the address code becomes the header text and onLocationReady builds the marker from the
 * address's location record, coloring it by status and titling it with the customer's name and
 * code. The first location result, the refresh button and a moving-mode change each call
 * drawRoute, which clears the map, requests a route from the device to the marker and draws the
 * marker again.
 */
package com.sg.norsalor.ui.map;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import app.map.geo.MarkerFeature;
import app.ui.helpers.UiHelper;

import com.mapbox.android.core.location.LocationEngineResult;

import com.sg.norsalor.R;
import app.model2.Customer2;
import app.model2.LocationRecord;
import app.model2.NamedEntry;
import app.model2.Settings2;
import com.sg.norsalor.map.mapir.MapIrBasicMapActivity;
import com.sg.norsalor.ui.tour.touritem.TourItemAction;
import com.sg.norsalor.ui.tour.touritem.VisibleItemsProvider;

import map.RouteMapper;
import model.map.Coordinate;
import model.map.MarkerType;

import ir.zallenex.sdk_common.MapirLatLng;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import ir.zallenex.sdk_services.RouteMode;
import ir.zallenex.sdk_services.ServiceHelper;

import java.util.ArrayList;
import java.util.List;

public class ViewCustomerAddressMapirActivity extends MapIrBasicMapActivity implements VisibleItemsProvider {

    private Spinner movingModeSpinner;

    /**
     * Passed in the intent; its getSettings location record is the source of the marker's position
     * and status.
     */
    private Settings2 customerAddress;
    private Customer2 customer;

    private LocationRecord customerLocation;
    /**
     * Built by loadCustomerItem; it stays null while the address has no location record, and
     * drawRoute then only shows the no-coordinate message.
     */
    private MarkerFeature customerItem;

    /**
     * Needs the map. With a valid location and a built marker it clears the map, asks for a single
     * route from the current position to the marker with this activity as callback, then adds the
     * marker back after the clear. A missing marker or an invalid location each show their own
     * message.
     */
    private void drawRoute() {
        if (mapboxMap != null) {
            if (isValidLocation(lastLocation)) {
                mapboxMap.clear();

                if (customerItem != null) {
                    Coordinate gp = customerItem.getPosition();
                    MapirLatLng origin = new MapirLatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    MapirLatLng destination = new MapirLatLng(gp.getLatitude(), gp.getLongitude());

                    ServiceHelper helper = new ServiceHelper();
                    helper.getRouteInfo(origin, destination, getRouteMode(), this);
                    drawMarker();
                } else {
                    UiHelper.showSnackbarLong(this, getRootView(), getString(R.string.no_near_coordinate_found));
                }
            } else {
                UiHelper.showSnackbarLong(this, getRootView(), getString(R.string.cannot_draw_route_becuse_of_low_accuracy));
            }
        }
    }

    /**
     * Assumes customerItem is set; callers draw only when it is.
     */
    private void drawMarker() {
        // The priority field carries a drawable resource id, set in loadCustomerItem, which is
        // loaded into the marker icon.
        Bitmap icon = loadBitmap(customerItem.getPriority());
        MarkerOptions options = new MarkerOptions().position(new LatLng(customerItem.getPosition().getLatitude(), customerItem.getPosition().getLongitude()))
                .title(customerItem.getTitle())
                .snippet(customerItem.getSnippet())
                .icon(IconFactory.getInstance(this).fromBitmap(icon));
        customerItem.setMarkerOptions(options);
        mapboxMap.addMarker(options);
    }

    /**
     * Position 0 gives BASIC, 1 gives WALK, and anything else gives null.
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

    /**
     * Ignores taps until a location has arrived.
     */
    private void onRefreshClicked(View view) {
        if (lastLocation != null) {
            drawRoute();
        }
    }

    /**
     * Leaves the marker untouched when the address has no location record, but a marker built
     * earlier is still drawn again at the end.
     */
    private void loadCustomerItem() {
        customerLocation = customerAddress.getSettings();
        if (customerLocation != null) {
            customerLocation = customerAddress.getSettings();
            Coordinate location = new Coordinate(customerLocation.getLatitude(),
                    customerLocation.getLongitude());
            customerItem = new MarkerFeature(location, MarkerType.Customer, true);
            NamedEntry locationStatus = customerLocation.getStatus();
            // Status sort key "2" picks the green icon, "1" grey and "3" red; a missing status or
            // any other key leaves the priority as the constructor set it.
            if (locationStatus != null) {
                if ("2".equals(locationStatus.getSortKey()))
                    customerItem.setPriority(R.drawable.ic_location_marker_green);
                else if ("1".equals(locationStatus.getSortKey()))
                    customerItem.setPriority(R.drawable.ic_location_marker_grey);
                else if ("3".equals(locationStatus.getSortKey()))
                    customerItem.setPriority(R.drawable.ic_location_marker_red);
            }

            if (customer != null) {
                // Left-to-right marks keep the mixed-direction text in order
                customerItem.setTitle("\u200e" + customer.getName());
                customerItem.setSnippet("\u200e" + customer.getCode());
            }
        }

        if (customerItem != null)
            drawMarker();
    }

    private void selectMovingMode() {
        // Visitors start in WALK (position 1), everyone else in BASIC (position 0).
        if (RouteMapper.isVisitor())
            movingModeSpinner.setSelection(1);
        else
            movingModeSpinner.setSelection(0);
    }

    private void setupMovingSpinner() {
        movingModeSpinner = (Spinner) findViewById(R.id.user_moving_mode_spinner_for_one_customer);
        // A new mode redraws the route once a location exists.
        movingModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (lastLocation != null)
                    drawRoute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setupRefreshButton() {
        Button button = (Button) findViewById(R.id.btn_refresh_current_location);
        button.setOnClickListener(this::onRefreshClicked);
    }

    @Override
    protected void onMapReady() {
        // The header text is set only when the map exists, but the marker is built either way
        // through onLocationReady.
        if (mapboxMap != null) {
            TextView title = (TextView) findViewById(R.id.map_customer_address);
            title.setText(customerAddress.getCode());
        }
        onLocationReady();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Get data
        customerAddress = (Settings2) getIntent().getSerializableExtra("CUSTOMER_ADDRESS_DATA");
        customer = (Customer2) getIntent().getSerializableExtra("CUSTOMER_DATA");

        // The extras are read and the layout id set before super.onCreate; views are looked up
        // after it.
        contentLayoutId = R.layout.activity_view_customer_address_basic_mapir;

        super.onCreate(savedInstanceState);
        setTitle(R.string.title_view_customer_address);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupMovingSpinner();
        setupRefreshButton();
        selectMovingMode();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_customer_address_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Makes only the first non-null location result draw the route; later results leave the map as
     * is until a refresh or a mode change.
     */
    private boolean firstLocationPending = true;

    @Override
    public void onSuccess(LocationEngineResult result) {
        super.onSuccess(result);
        Location location = result.getLastLocation();
        if (location != null) {
            if (firstLocationPending) {
                if (customerLocation != null) {
                    customerLocation = customerAddress.getSettings();
                }

                drawRoute();
                firstLocationPending = false;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.color_help)
            UiHelper.showGuideTour(this, getVisibleItems());
        // The up button finishes the activity; both branches still pass the item to the
        // superclass.
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public List<TourItemAction> getVisibleItems() {
        List<TourItemAction> items = new ArrayList<>();
        items.add(new TourItemAction(22, findViewById(R.id.vStatusColor)));

        return items;
    }

    /**
     * Rereads the location record if one was already loaded, then builds and draws the marker.
     */
    protected void onLocationReady() {
        if (customerLocation != null)
            customerLocation = customerAddress.getSettings();

        loadCustomerItem();
    }

}
