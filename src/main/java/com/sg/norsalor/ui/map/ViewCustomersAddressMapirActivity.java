package com.sg.norsalor.ui.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.core.base.service.ActivityService;
import app.core.base.service.ConfigService;
import app.core.base.service.DataService;
import app.core.base.service.TourDataManager;
import app.core.base.service.factory.ServiceProvider;
import app.core.base.map.geo.GeoPoint;
import app.core.base.map.geo.MapItemType;
import app.core.base.map.item.LocationPoint;
import app.core.base.map.item.MapItem;
import app.core.base.map.item.MapNavigator;
import app.core.base.util.DialogUtils;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.common.SessionHolder;
import com.sg.norsalor.data.CustomerAddressData;
import com.sg.norsalor.data.CustomerData;
import com.sg.norsalor.data.TourCustomer;
import com.sg.norsalor.data.CustomerLocation;
import com.sg.norsalor.map.mapir.MapirBasicMapActivity;
import com.sg.norsalor.map.mapir.MapItemMarker;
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
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewCustomersAddressMapirActivity extends MapirBasicMapActivity implements StatusColorProvider {

    private Spinner movingModeSpinner;

    private Spinner distanceRadiusSpinner;

    private List<CustomerData> customers;

    private DataService customerService = ServiceProvider.getDataService();

    private TourDataManager visitService = ServiceProvider.getTourDataManager();

    private ActivityService activityService = ServiceProvider.getActivityService();

    private Map<String, CustomerAddressData> customersByMarkerId = new HashMap<>();

    private TextView addressView;

    private MapItemMarker routeTarget = null;

    private Boolean firstLocationPending = true;

    private List<MapItemMarker> markers = new ArrayList<>();

    private Boolean externalRoutingEnabled;

    /**
     * Today spans 00:00:00 to 23:59:59 in the device's default time zone. Milliseconds are left as
     * they were at creation, so both bounds carry the current millisecond. A lookup failure counts
     * as no activity.
     */
    private boolean hasActivityToday(Long customerId) {
        try {
            Calendar calendar = new GregorianCalendar();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            Date start = calendar.getTime();
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            Date end = calendar.getTime();
            return activityService.hasActivityBetween(customerId, start, end);
        } catch (BusinessException e) {
            return false;
        }

    }

    private void addCustomerMarkers() {
        // An empty list means the nearby search found nothing, and the user is told so instead of
        // seeing a blank map.
        if (!markers.isEmpty()) {
            for (MapItemMarker item : markers) {
                Bitmap bitmap = loadBitmap(item.getIconResId());
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(new LatLng(item.getPoint().getLatitude(), item.getPoint().getLongitude()))
                        .title(item.getTitle()).snippet(item.getSnippet())
                        .icon(IconFactory.getInstance(ViewCustomersAddressMapirActivity.this).fromBitmap(bitmap));
                // The options are attached to the item before the marker is added to the map.
                item.attachOptions(markerOptions);
                map.addMarker(markerOptions);
            }
        } else {
            DialogUtils.showMessage(this, getRootView(), getString(R.string.no_near_coordinate_found));
        }

    }

    /**
     * The map is cleared before anything is redrawn, so customer markers must be added again after
     * every route request. With an invalid last location nothing is cleared; only a message is
     * shown.
     */
    private void drawRoute() {
        if (map != null) {
            if (isValidLocation(lastLocation)) {
                map.clear();
                if (routeTarget != null) {
                    MapirLatLng source = new MapirLatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    MapirLatLng end = new MapirLatLng(routeTarget.getPoint().getLatitude(), routeTarget.getPoint().getLongitude());

                    ServiceHelper helper = new ServiceHelper();
                    helper.getRouteInfo(source, end, getRouteMode(), this);
                }
                addCustomerMarkers();
            } else
                DialogUtils.showMessage(this, getRootView(),
                        getString(R.string.cannot_draw_route_becuse_of_low_accuracy));
        }

    }

    /**
     * Returns the last tour entry whose customer id matches and whose address is one of this
     * customer's addresses. The break only leaves the inner address loop, so later matches win.
     * Returns null when none match.
     */
    private TourCustomer findMatchingVisit(CustomerData customer, List<TourCustomer> tourCustomers) {
        TourCustomer tourCustomer = null;
        for (TourCustomer tvc : tourCustomers) {
            if (tvc.getCustomer().getId().equals(customer.getId()) && customer.getAddresses() != null
                    && !customer.getAddresses().isEmpty()) {
                for (CustomerAddressData addr : customer.getAddresses()) {
                    if (tvc.getAddress() != null && addr.getId().equals(tvc.getAddress().getId())) {
                        tourCustomer = tvc;
                        break;
                    }
                }
            }
        }
        return tourCustomer;
    }

    private MapItemMarker findMarkerItem(Marker marker) {
        LatLng position = marker.getPosition();
        for (MapItemMarker item : markers) {
            // Markers are matched to items by exact double equality of coordinates. This works
            // only because each marker was built from the same item's latitude and longitude; two
            // items at identical coordinates resolve to whichever comes first in the list.
            if (item.getPoint().getLatitude() == position.getLatitude() &&
                    item.getPoint().getLongitude() == position.getLongitude()) {
                return item;
            }
        }
        return null;
    }

    /**
     * Position 0 is BASIC and position 1 is WALK. Any other position yields null, which is then
     * passed to the route service.
     */
    private RouteMode getRouteMode() {
        switch (movingModeSpinner.getSelectedItemPosition()) {
            case 0:
                return RouteMode.BASIC;
            case 1:
                return RouteMode.WALK;
        }
        return null;
    }

    /**
     * Maps spinner position to a search radius with defaultZoom as a side effect, for example
     * position 2 gives 600 and zoom 15. Each step up widens the radius and lowers the zoom by one.
     * Any other position returns 0 and leaves the zoom unchanged.
     */
    private int getSearchRadius() {
        int result = 0;
        switch (distanceRadiusSpinner.getSelectedItemPosition()) {
            case 0:
                result = 200;
                defaultZoom = 17;
                break;
            case 1:
                result = 400;
                defaultZoom = 16;
                break;
            case 2:
                result = 600;
                defaultZoom = 15;
                break;
            case 3:
                result = 1000;
                defaultZoom = 14;
                break;
            case 4:
                result = 2000;
                defaultZoom = 13;
                break;
        }

        return result;
    }

    private boolean onMarkerClick(Marker marker) {
        MapItem item = findMarkerItem(marker);
        if (item != null) {
            CustomerAddressData data = customersByMarkerId.get(item.getMarkerId());
            if (data != null) {
                addressView.setText(data.getAddress());
                addressView.setVisibility(View.VISIBLE);
            }
        }

        // Returning false lets the map's default handling, such as showing the info window, still
        // run.
        return false;
    }

    private boolean handleRouteRequest(CustomerAddressData data, Marker marker) {

        // externalRoutingEnabled is only assigned in onCreate after the map base class starts up,
        // so it must not be read before that point; it is unboxed here.
        if (externalRoutingEnabled) {
            LocationPoint point = new LocationPoint(data != null ? data.getAddress() : null,
                    marker.getPosition().getLatitude(), marker.getPosition().getLongitude());
            MapNavigator.openLocation(this, point);
        } else {
            GeoPoint geo = new GeoPoint(marker.getPosition().getLatitude(), marker.getPosition().getLongitude());
            // The route target is rebuilt from the marker position, so findMarkerItem can still
            // match it by coordinates.
            routeTarget = new MapItemMarker(geo, MapItemType.Customer, true);
            drawRoute();
        }
        return false;
    }

    private boolean onInfoWindowClick(Marker marker) {
        MapItem item = findMarkerItem(marker);
        if (item != null) {
            CustomerAddressData data = customersByMarkerId.get(item.getMarkerId());
            if (data != null) {
                RoutingActionDialog dialog = new RoutingActionDialog(this, () -> handleRouteRequest(data, marker));
                dialog.show();
            }
        }

        return false;
    }

    private void onMapClick(LatLng latLng) {
        addressView.setVisibility(View.GONE);
    }

    private void loadCustomerMarkers() {
        // Only the marker list is cleared here. customersByMarkerId keeps entries from earlier
        // searches, and entries whose address id repeats are overwritten.
        markers.clear();

        try {
            Long tourId = visitService.getCurrentTourId();
            List<TourCustomer> tourCustomers = visitService.getTourCustomers(tourId, true, true);

            for (CustomerData customer : customers) {
                // A customer with a matching tour visit gets exactly one marker at the visit's
                // address, colored by visit status. Otherwise the first address that has a
                // location is used, colored green or grey by today's activity.
                TourCustomer tvc = findMatchingVisit(customer, tourCustomers);
                if (tvc != null) {
                    CustomerAddressData customerAddress = tvc.getAddress();
                    // This assumes a tour visit's address always carries a location, because
                    // unlike the fallback loop below there is no null check here.
                    CustomerLocation location = customerAddress.getLocation();
                    GeoPoint geo = new GeoPoint(location.getLatitude(), location.getLongitude());
                    MapItemMarker item = new MapItemMarker(geo, MapItemType.Customer, true);
                    item.setIconResId(DialogUtils.getStatusIcon(tvc.getStatus()));
                    setMarkerDetails(item, customer, customerAddress);
                    String id = customerAddress.getId().toString();
                    item.setMarkerId(id);
                    customersByMarkerId.put(id, customerAddress);
                    markers.add(item);
                    continue;
                }

                // getAddresses() is read without a null check here, while findMatchingVisit
                // tolerates null. A customer with no visit and null addresses would throw.
                for (CustomerAddressData address : customer.getAddresses()) {
                    CustomerLocation location = address.getLocation();
                    if (location != null) {
                        GeoPoint geo = new GeoPoint(location.getLatitude(), location.getLongitude());
                        MapItemMarker item = new MapItemMarker(geo, MapItemType.Customer, true);
                        // This runs one activity query per customer on the main thread, because
                        // loadCustomerMarkers is called from onPostExecute.
                        if (hasActivityToday(customer.getId())) {
                            item.setIconResId(R.drawable.ic_location_marker_green);
                        } else {
                            item.setIconResId(R.drawable.ic_location_marker_grey);
                        }
                        setMarkerDetails(item, customer, address);
                        String id = address.getId().toString();
                        item.setMarkerId(id);
                        customersByMarkerId.put(id, address);
                        markers.add(item);
                        break;
                    }
                }
            }
        } catch (BusinessException e) {
            e.printStackTrace();
        }

    }

    private void setMarkerDetails(final MapItemMarker item, final CustomerData customer,
                                  final CustomerAddressData customerAddress) {
        // Left-to-right mark keeps the code's direction inside right-to-left text
        item.setTitle("\u200e" + customer.getCode());
        item.setSnippet(String.format("%s (%s %s)", customer.getName(), getString(R.string.tel), customerAddress.getPhone()));
    }

    private void resetRadius() {
        distanceRadiusSpinner.setSelection(0, false);
        defaultZoom = 17;
    }

    private void restoreMovingMode() {
        if (movementTracker.isMoving()) {
            movingModeSpinner.setSelection(1);
        } else {
            movingModeSpinner.setSelection(0);
        }
    }

    private void initRadiusSpinner() {
        distanceRadiusSpinner = findViewById(R.id.customers_distance_radius_spinner);
        distanceRadiusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Searching needs a known position. Before the first fix, the search is left to
                // onLocationChanged.
                if (lastLocation != null) {
                    new LoadCustomersTask()
                            .execute();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    private void initMovingModeSpinner() {
        movingModeSpinner = findViewById(R.id.user_moving_mode_spinner);
        movingModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (lastLocation != null) {
                    drawRoute();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    @Override
    public void onConnected() {
        if (map != null) {
            addressView = (TextView) findViewById(R.id.tour_map_customer_address);
            addressView.setVisibility(View.GONE);

            new LoadCustomersTask()
                    .execute();

            map.setOnMarkerClickListener(marker -> onMarkerClick(marker));

            map.setOnInfoWindowClickListener(marker -> onInfoWindowClick(marker));

            map.setOnMapClickListener(latLng -> onMapClick(latLng));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        contentLayoutId = R.layout.activity_view_customers_address_mapir;
        // If the map base fails to initialise, the activity closes before the config is read or
        // the spinners are bound. Everything below assumes that setup succeeded.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.error_loading_map), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        ConfigService service = ServiceProvider.getConfigService();
        try {
            externalRoutingEnabled = service.getBoolean("ROUTING_IN_EXTERNAL_MAP", SessionHolder.current().getCompanyId());
        } catch (BusinessException e) {
            // If the setting cannot be read, routing falls back to the external map app.
            externalRoutingEnabled = true;
        }

        initMovingModeSpinner();
        initRadiusSpinner();

        restoreMovingMode();
        // Radius position 0 matches zoom 17 from getSearchRadius. setSelection with animate false
        // is used when resetting.
        resetRadius();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_customer_address_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        // Only the first non-null location starts a search; later fixes reuse the current results
        // until the radius changes.
        if (location != null && firstLocationPending) {
            new LoadCustomersTask()
                    .execute();
            firstLocationPending = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.color_help) {
            DialogUtils.showItemsDialog(this, getToolbarItems());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public List<StatusColorItem> getToolbarItems() {
        List<StatusColorItem> items = new ArrayList<>();
        // The first argument is passed through unchanged; its meaning is defined by
        // StatusColorItem.
        items.add(new StatusColorItem(22, findViewById(R.id.vStatusColor)));
        return items;
    }

    private class LoadCustomersTask extends AsyncTask<Void, Void, List<CustomerData>> {

        @Override
        protected List<CustomerData> doInBackground(Void... args) {
            // With no position yet, null tells onPostExecute to keep the previous customers and
            // map untouched.
            if (lastLocation == null) {
                return null;
            }

            List<CustomerData> searched = new ArrayList<>();
            try {
                searched = customerService.findCustomersNear(SessionHolder.current().getUserId(),
                        lastLocation, getSearchRadius());
            } catch (BusinessException e) {
            }
            return searched;
        }

        @Override
        protected void onPostExecute(List<CustomerData> result) {
            // Cleared before drawing so a route from the previous customer list is never drawn
            // against new markers; drawRoute only requests a route when routeTarget is set, so
            // after this reset it just clears the map and adds markers.
            routeTarget = null;
            if (result != null) {
                customers = result;
                loadCustomerMarkers();
                drawRoute();
                // routeTarget was set to null above and nothing in between assigns it, so this
                // second drawRoute call never runs.
                if (routeTarget != null)
                    drawRoute();
            }
        }
    }

    public static class RoutingActionDialog extends BottomSheetDialog {

        interface RoutingActionCallback {
            boolean onAction();
        }

        private RoutingActionCallback listener;

        public RoutingActionDialog(Context context,
                                   RoutingActionCallback listener) {
            super(context);
            this.listener = listener;
            if (context instanceof Activity) {
                setOwnerActivity((Activity) context);
            }
            setCancelable(true);
            setCanceledOnTouchOutside(true);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(getLayoutInflater().inflate(R.layout.dialog_routing_action, null));
            View inMap = findViewById(R.id.vw_routing_in_map_action);
            if (inMap != null) {
                inMap.setOnClickListener(this::onActionClicked);
            }
        }

        private void onActionClicked(View view) {
            // The sheet is dismissed before the callback runs, so any dialog or activity the
            // action opens does not sit under it.
            dismiss();
            if (this.listener != null) {
                listener.onAction();
            }
        }
    }

}
