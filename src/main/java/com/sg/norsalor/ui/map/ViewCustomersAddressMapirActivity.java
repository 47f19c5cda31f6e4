/*
 * Shows customers near the device's location as map markers and lets the user route to one of
 * them. onCreate reads the external-routing setting and sets up two spinners. onMapReady, the
 * first location fix and radius changes each start LoadCustomersTask: it reads the radius on the
 * UI thread, queries nearby customers in the background, then rebuilds the markers through
 * loadCustomerMarkers and redraws them through drawRoute. Tapping a marker shows its address code.
 * Tapping its info window opens RoutingActionDialog, whose action either hands the point to an
 * external navigator or stores it in routeTarget and asks for an in-app route. The markers list,
 * customersByMarkerId and routeTarget are shared by these steps, along with lastLocation,
 * zoomLevel and mapboxMap from the base class.
 */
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

import app.map.geo.MarkerFeature;
import app.model2.Customer2;
import app.model2.LocationRecord;
import app.model2.ServiceOrder;
import app.model2.Settings2;
import app.sales.ServiceLocator;
import app.service.AttachmentService;
import app.service.DocumentService2;
import app.service.SettingsService;
import app.service.SummaryRepository;
import app.ui.helpers.UiHelper;
import app.util.SessionManager;

import com.mapbox.android.core.location.LocationEngineResult;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.map.common.MapNavigator;
import com.sg.norsalor.map.common.MapPoint;
import com.sg.norsalor.map.mapir.MapIrBasicMapActivity;
import com.sg.norsalor.ui.tour.touritem.TourItemAction;
import com.sg.norsalor.ui.tour.touritem.VisibleItemsProvider;

import map.RouteMapper;
import model.map.Coordinate;
import model.map.MarkerType;

import ir.zallenex.sdk_common.MapirLatLng;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import ir.zallenex.sdk_services.RouteMode;
import ir.zallenex.sdk_services.ServiceHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewCustomersAddressMapirActivity extends MapIrBasicMapActivity implements VisibleItemsProvider {

    /**
     * Position 0 selects the basic route mode and position 1 selects walking. getRouteMode reads
     * it each time a route is requested, and a change redraws the route.
     */
    private Spinner movingModeSpinner;

    /**
     * The selected position sets both the search radius and zoomLevel through getSearchRadius, and
     * a change reloads the customers.
     */
    private Spinner distanceRadiusSpinner;

    /**
     * Holds the result of the latest successful load. It is replaced only when a load returns a
     * non-null list, so a failed or location-less load keeps the previous customers.
     */
    private List<Customer2> customers;

    private AttachmentService customerService = ServiceLocator.getAttachmentService();

    private DocumentService2 visitService = ServiceLocator.getDocumentService();

    private SummaryRepository activityService = ServiceLocator.getSummaryRepository();

    /**
     * Keyed by the address id as a string, which is the same value stored as each MarkerFeature's
     * markerId. Entries are only added, so keys from earlier loads stay, but lookups always go
     * through a feature in the current markers list.
     */
    private Map<String, Settings2> customersByMarkerId = new HashMap<>();

    /**
     * Shown with the address code when a marker is tapped and hidden again by any tap on the map.
     */
    private TextView addressView;

    /**
     * Destination of the in-app route. It is set from a tapped marker and cleared at the end of
     * every customer reload.
     */
    private MarkerFeature routeTarget = null;

    /**
     * Lets only the first non-null location fix trigger a load; later fixes leave the markers
     * alone.
     */
    private Boolean firstLocationPending = true;

    /**
     * Rebuilt from scratch by each loadCustomerMarkers call. It is also the lookup table that maps
     * a tapped map marker back to its feature.
     */
    private List<MarkerFeature> markers = new ArrayList<>();

    /**
     * Assigned in onCreate before any dialog can exist. handleRouteRequest unboxes it to choose
     * between external navigation and an in-app route.
     */
    private Boolean externalRoutingEnabled;

    /**
     * Builds a window from local midnight of the current day to 23:59:59 and asks the summary
     * repository whether the customer has a summary inside it. A BusinessException counts as no
     * activity, so the marker falls back to grey.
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
            return activityService.isSummaryBetween(customerId, start, end);
        } catch (BusinessException e) {
            return false;
        }

    }

    /**
     * Each feature's MarkerOptions are stored back on the feature before being added, with the
     * icon taken from the feature's priority resource. Because drawRoute calls this on every
     * redraw, an empty result shows the no-nearby snackbar each time the route is redrawn.
     */
    private void addCustomerMarkers() {
        if (!markers.isEmpty()) {
            for (MarkerFeature item : markers) {
                Bitmap bitmap = loadBitmap(item.getPriority());
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(new LatLng(item.getPosition().getLatitude(), item.getPosition().getLongitude()))
                        .title(item.getTitle()).snippet(item.getSnippet())
                        .icon(IconFactory.getInstance(ViewCustomersAddressMapirActivity.this).fromBitmap(bitmap));
                item.setMarkerOptions(markerOptions);
                mapboxMap.addMarker(markerOptions);
            }
        } else {
            UiHelper.showSnackbarLong(this, getRootView(), getString(R.string.no_near_coordinate_found));
        }

    }

    /**
     * The map is cleared before anything is redrawn, so customer markers must be added again after
     * every route request. With an invalid last location no route is requested; the markers are
     * redrawn and a message is shown.
     */
    private void drawRoute() {
        if (mapboxMap != null) {
            mapboxMap.clear();
            addCustomerMarkers();
            if (isValidLocation(lastLocation)) {
                if (routeTarget != null) {
                    MapirLatLng source = new MapirLatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    MapirLatLng end = new MapirLatLng(routeTarget.getPosition().getLatitude(), routeTarget.getPosition().getLongitude());

                    ServiceHelper helper = new ServiceHelper();
                    // Passes this activity as the receiver of the route response, so nothing is
                    // drawn here; only the request is made.
                    helper.getRouteInfo(source, end, getRouteMode(), this);
                }
            } else
                UiHelper.showSnackbarLong(this, getRootView(),
                        getString(R.string.cannot_draw_route_becuse_of_low_accuracy));
        }

    }

    /**
     * Returns a service order whose place is this customer and whose route id equals one of the
     * customer's address ids. The break only leaves the inner address loop, so when several orders
     * match, the last one in the list wins. A customer with no addresses never matches.
     */
    private ServiceOrder findMatchingVisit(Customer2 customer, List<ServiceOrder> tourCustomers) {
        ServiceOrder tourCustomer = null;
        for (ServiceOrder tvc : tourCustomers) {
            if (tvc.getPlace().getId().equals(customer.getId()) && customer.getAddresses() != null
                    && !customer.getAddresses().isEmpty()) {
                for (Settings2 addr : customer.getAddresses()) {
                    if (tvc.getRoute() != null && addr.getId().equals(tvc.getRoute().getId())) {
                        tourCustomer = tvc;
                        break;
                    }
                }
            }
        }
        return tourCustomer;
    }

    /**
     * Exact double comparison works because each map marker's position was built from the same
     * feature coordinates. Two features at identical coordinates both resolve to the first one in
     * the list.
     */
    private MarkerFeature findMarkerItem(Marker marker) {
        LatLng position = marker.getPosition();
        for (MarkerFeature item : markers) {
            if (item.getPosition().getLatitude() == position.getLatitude() &&
                    item.getPosition().getLongitude() == position.getLongitude()) {
                return item;
            }
        }
        return null;
    }

    /**
     * Any spinner position other than 0 or 1 yields a null mode.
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
     * Maps spinner position to a search radius with zoomLevel as a side effect, for example
     * position 2 gives 600 and zoom 15. Each step up widens the radius and lowers the zoom by one.
     * Any other position returns 0 and leaves the zoom unchanged.
     */
    private int getSearchRadius() {
        int result = 0;
        switch (distanceRadiusSpinner.getSelectedItemPosition()) {
            case 0:
                result = 200;
                zoomLevel = 17;
                break;
            case 1:
                result = 400;
                zoomLevel = 16;
                break;
            case 2:
                result = 600;
                zoomLevel = 15;
                break;
            case 3:
                result = 1000;
                zoomLevel = 14;
                break;
            case 4:
                result = 2000;
                zoomLevel = 13;
                break;
        }

        return result;
    }

    /**
     * Returning false leaves the map's default marker handling in place, so the info window still
     * opens.
     */
    private boolean onMarkerClick(Marker marker) {
        MarkerFeature item = findMarkerItem(marker);
        if (item != null) {
            Settings2 data = customersByMarkerId.get(item.getMarkerId());
            if (data != null) {
                addressView.setText(data.getCode());
                addressView.setVisibility(View.VISIBLE);
            }
        }

        return false;
    }

    /**
     * With external routing, the address code becomes the point's label, and a null address gives
     * a null label. Otherwise a new Customer feature is built at the marker position and drawRoute
     * clears the map and requests a route to it.
     */
    private boolean handleRouteRequest(Settings2 data, Marker marker) {

        if (externalRoutingEnabled) {
            MapPoint point = new MapPoint(data != null ? data.getCode() : null,
                    marker.getPosition().getLatitude(), marker.getPosition().getLongitude());
            MapNavigator.openNavigation(this, point);
        } else {
            Coordinate geo = new Coordinate(marker.getPosition().getLatitude(), marker.getPosition().getLongitude());
            routeTarget = new MarkerFeature(geo, MarkerType.Customer, true);
            drawRoute();
        }
        return false;
    }

    /**
     * The routing dialog is offered only for markers whose address is known. The callback captures
     * the address and the tapped marker.
     */
    private boolean onInfoWindowClick(Marker marker) {
        MarkerFeature item = findMarkerItem(marker);
        if (item != null) {
            Settings2 data = customersByMarkerId.get(item.getMarkerId());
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

    /**
     * For each customer, a matching tour service order wins: one marker is placed at that order's
     * route address, with an icon picked from the order's status description. Otherwise the first
     * address that has a location gets a green or grey marker, depending on whether there was
     * activity today. Customers with no located address get no marker. An IllegalStateException
     * ends the loop but keeps the markers built so far.
     */
    private void loadCustomerMarkers() {
        markers.clear();

        try {
            Long tourId = visitService.getCurrentTourId();
            // Looks up the current tour's service orders once per load, and every customer is
            // matched against this same list.
            List<ServiceOrder> tourCustomers = visitService.listServiceOrders(tourId, true, true);

            for (Customer2 customer : customers) {
                ServiceOrder tvc = findMatchingVisit(customer, tourCustomers);
                if (tvc != null) {
                    Settings2 customerAddress = tvc.getRoute();
                    LocationRecord location = customerAddress.getSettings();
                    Coordinate geo = new Coordinate(location.getLatitude(), location.getLongitude());
                    MarkerFeature item = new MarkerFeature(geo, MarkerType.Customer, true);
                    item.setPriority(UiHelper.getStatusIconResIdByCode(visitService.describeServiceOrder(tvc)));
                    setMarkerDetails(item, customer, customerAddress);
                    String id = customerAddress.getId().toString();
                    item.setMarkerId(id);
                    customersByMarkerId.put(id, customerAddress);
                    markers.add(item);
                    // Skips the address loop, so a matched customer gets exactly one marker.
                    continue;
                }

                for (Settings2 address : customer.getAddresses()) {
                    LocationRecord location = address.getSettings();
                    if (location != null) {
                        Coordinate geo = new Coordinate(location.getLatitude(), location.getLongitude());
                        MarkerFeature item = new MarkerFeature(geo, MarkerType.Customer, true);
                        if (hasActivityToday(customer.getId())) {
                            item.setPriority(R.drawable.ic_location_marker_green);
                        } else {
                            item.setPriority(R.drawable.ic_location_marker_grey);
                        }
                        setMarkerDetails(item, customer, address);
                        String id = address.getId().toString();
                        item.setMarkerId(id);
                        customersByMarkerId.put(id, address);
                        markers.add(item);
                        // Only the first address with a location is used for an unmatched
                        // customer.
                        break;
                    }
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    private void setMarkerDetails(final MarkerFeature item, final Customer2 customer,
                                  final Settings2 customerAddress) {
        // Left-to-right mark keeps the code's direction inside right-to-left text
        item.setTitle("\u200e" + customer.getCode());
        item.setSnippet(String.format("%s (%s %s)", customer.getName(), getString(R.string.tel), customerAddress.getSummary()));
    }

    /**
     * Selects the first radius entry and sets zoom 17, which matches case 0 of getSearchRadius.
     */
    private void resetRadius() {
        distanceRadiusSpinner.setSelection(0, false);
        zoomLevel = 17;
    }

    /**
     * Visitors start in walking mode and all other users start in basic mode.
     */
    private void restoreMovingMode() {
        if (RouteMapper.isVisitor()) {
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
                // Without a location fix no reload is started; the first fix starts one through
                // onSuccess.
                if (lastLocation != null) {
                    new LoadCustomersTask()
                            .execute();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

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
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    protected void onMapReady() {
        if (mapboxMap != null) {
            addressView = (TextView) findViewById(R.id.tour_map_customer_address);
            addressView.setVisibility(View.GONE);

            new LoadCustomersTask()
                    .execute();

            mapboxMap.setOnMarkerClickListener(marker -> onMarkerClick(marker));

            mapboxMap.setOnInfoWindowClickListener(marker -> onInfoWindowClick(marker));

            mapboxMap.addOnMapClickListener(latLng -> { onMapClick(latLng); return false; });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        contentLayoutId = R.layout.activity_view_customers_address_mapir;
        // Any exception from the base setup is treated as a map load failure. The return skips the
        // rest of setup, so the spinners and the routing setting are never initialised.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.error_loading_map), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        SettingsService service = ServiceLocator.getSettingsService();
        try {
            // The setting is checked for the current user. If the check fails, routing falls back
            // to the external navigator.
            externalRoutingEnabled = service.checkSettingValue("ROUTING_IN_EXTERNAL_MAP", SessionManager.getInstance().getCurrentUserId());
        } catch (BusinessException e) {
            externalRoutingEnabled = true;
        }

        // The spinners must be found before restoreMovingMode and resetRadius select entries on
        // them.
        initMovingModeSpinner();
        initRadiusSpinner();

        restoreMovingMode();
        resetRadius();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_customer_address_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onSuccess(LocationEngineResult result) {
        // The base class handles the fix first. When the first non-null fix arrives, a customer
        // load is started and the pending flag is then cleared.
        super.onSuccess(result);
        Location location = result.getLastLocation();
        if (location != null && firstLocationPending) {
            new LoadCustomersTask()
                    .execute();
            firstLocationPending = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The help item starts a guide tour over the items from getVisibleItems; every item still
        // reaches the superclass handler.
        if (item.getItemId() == R.id.color_help) {
            UiHelper.showGuideTour(this, getVisibleItems());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public List<TourItemAction> getVisibleItems() {
        List<TourItemAction> items = new ArrayList<>();
        // The first argument is passed through unchanged; its meaning is defined by
        // TourItemAction.
        items.add(new TourItemAction(22, findViewById(R.id.vStatusColor)));
        return items;
    }

    /**
     * Runs one customer reload. The radius is read in onPreExecute because it touches the spinner
     * and zoomLevel on the UI thread. The query runs in doInBackground, and the markers and route
     * are rebuilt on the UI thread in onPostExecute.
     */
    private class LoadCustomersTask extends AsyncTask<Void, Void, List<Customer2>> {

        private int searchRadius;

        private BusinessException error;

        @Override
        protected void onPreExecute() {
            searchRadius = getSearchRadius();
        }

        @Override
        protected List<Customer2> doInBackground(Void... args) {
            // A null result makes onPostExecute keep the current customers and markers.
            if (lastLocation == null) {
                return null;
            }

            List<Customer2> searched = new ArrayList<>();
            try {
                searched = customerService.listCustomersNearby(SessionManager.getInstance().getCurrentUserSalesOfficeId(),
                        lastLocation, searchRadius);
            } catch (BusinessException e) {
                // The error is kept for onPostExecute to show. The null result leaves the previous
                // customers in place.
                error = e;
                searched = null;
            }
            return searched;
        }

        @Override
        protected void onPostExecute(List<Customer2> result) {
            // A reload always drops the route target, so the redraw that follows shows markers
            // only until a new route is chosen.
            routeTarget = null;
            if (error != null) {
                UiHelper.showSnackbarLong(ViewCustomersAddressMapirActivity.this, getRootView(), error.getMessage());
            }
            if (result != null) {
                customers = result;
                loadCustomerMarkers();
                drawRoute();
                if (routeTarget != null)
                    drawRoute();
            }
        }
    }

    /**
     * Bottom sheet holding one in-map routing action. It can be dismissed with back or an outside
     * tap, and in that case the callback is never run.
     */
    public static class RoutingActionDialog extends BottomSheetDialog {

        interface RoutingActionCallback {
            boolean onAction();
        }

        private RoutingActionCallback listener;

        public RoutingActionDialog(Context context,
                                   RoutingActionCallback listener) {
            super(context);
            this.listener = listener;
            // The owner activity is set only when the context is an Activity.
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
            // If the inflated layout lacks the action view, the dialog shows with no clickable
            // action.
            if (inMap != null) {
                inMap.setOnClickListener(this::onActionClicked);
            }
        }

        private void onActionClicked(View view) {
            // The sheet is dismissed before the callback runs, so a route request or navigation
            // launch starts with the dialog already closing.
            dismiss();
            if (this.listener != null) {
                listener.onAction();
            }
        }
    }

}
