/*
 * Implements MapHost on a Google Maps MapFragment, drawing markers, a route polyline and direction
 * arrows. The map arrives asynchronously in onMapReady, which also calls the listener given to
 * setOnMarkerClickListener2, so getMapFragment and that listener must come first. addCircle turns
 * a Route into a directions request, and RouteFetchTask downloads the JSON and starts
 * RouteParseTask. That task parses the JSON with DirectionsParser, draws the polyline, fills
 * routePoints and, when showArrows is set, has RouteArrowPlacer add arrows through removePolyline
 * and addPolygon. Markers from addPolygon are kept in infoMarkers or plainMarkers so click
 * callbacks can map them back to their MapMarker.
 */
package map.route;

import helpers.DialogHelper;
import app.map.listener.MapClickListener;
import app.map.listener.MapLoadedListener;
import app.map.listener.MapMoveListener;
import app.map.listener.MapPositionListener;
import model.map.Coordinate;
import model.map.MarkerType;
import model.map.Route;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.sg.norsalor.R;
import com.sg.norsalor.map.common.DirectionsParser;
import com.sg.norsalor.map.common.MapHost;
import com.sg.norsalor.map.common.MapItem;
import com.sg.norsalor.map.common.MapPoint;
import com.sg.norsalor.map.google.GoogleBasicMapActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class RouteMapView implements MapHost, OnMapReadyCallback {
    /** The setting that holds the directions web service's address (Google's by default). */
    public static final String DIRECTIONS_URL = "directions_url";
    private boolean showArrows = false;
    private GoogleMap googleMap;
    /**
     * Last zoom seen by the camera-move listeners; starts at 17.
     */
    private float currentZoom = 17f;
    private MapLoadedListener readyListener;
    private Route route;
    /**
     * Together with a stored routeUrl, this lets RouteFetchTask skip the download and re-parse the
     * stored response. updateRoute clears it for a first or renamed route.
     */
    private boolean routeCached = false;
    /**
     * Holds the downloaded directions response body, stored by RouteFetchTask.onPostExecute,
     * rather than the request address.
     */
    private String routeUrl = null;
    private MapFragment mapFragment = null;
    private ArrayList<LatLng> routePoints = new ArrayList<>();
    /**
     * Markers of visible items. Click and info-window callbacks look markers up only here, so
     * markers kept in plainMarkers reach listeners as null.
     */
    private Map<Marker, MapMarker> infoMarkers = new HashMap<>();
    private Map<Marker, MapMarker> plainMarkers = new HashMap<>();
    private GoogleBasicMapActivity activity;
    private RouteArrowPlacer routeArrows;
    /**
     * Stays true until the first camera move after listenForCameraZoom is installed.
     */
    private boolean autoZoom = true;
    private float routeWidth = 20f;

    public RouteMapView(GoogleBasicMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setZoomControlsEnabled(boolean enable) {
        getMapOrRequest().getUiSettings().setZoomControlsEnabled(enable);
    }

    @Override
    public void setMyLocationButtonEnabled(boolean enable) {
        getMapOrRequest().setMyLocationEnabled(enable);
    }

    @Override
    public void setOnMapClickListener2(final MapMoveListener listener) {
        // The map holds a single camera-move listener, so this zoom tracker replaces one set by
        // listenForCameraZoom, and the reverse also holds.
        trackZoomChanges();
        getMapOrRequest().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                listener.onMoveEnded(infoMarkers.get(marker));
                // Returning false keeps the map's default marker-click handling, such as showing
                // the info window.
                return false;
            }
        });
    }

    @Override
    public void setOnMarkerClickListener2(MapLoadedListener listener) {
        this.readyListener = listener;
    }

    public RouteArrowPlacer getRouteArrows() {
        if (routeArrows == null) {
            // Captures the map available at the first call; later calls reuse the same placer.
            routeArrows = new RouteArrowPlacer(activity, getMapOrRequest(), this);
        }
        return routeArrows;
    }

    @Override
    public void setZoom(float zoom) {
        // Skips the camera update when the camera is already at the requested zoom.
        if (getMapOrRequest().getCameraPosition().zoom != zoom) {
            getMapOrRequest().moveCamera(CameraUpdateFactory.zoomTo(zoom));
        }
    }

    @Override
    public void addPolyline2(MapMarker item) {
        // Takes the drawn marker off the map if one was created; the item keeps its marker
        // reference.
        if (item != null) {
            Marker marker = item.getMarker();
            if (marker != null) {
                marker.remove();
            }
        }
    }

    @Override
    public void addOverlay(final MapClickListener listener) {
        getMapOrRequest().setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                listener.onMapClick(latLng);
            }
        });
    }

    @Override
    public void clear() {
        getMapOrRequest().clear();
    }

    @Override
    public void setCompassEnabled(boolean b) {
        // The flag only decides whether arrows are drawn after a route is parsed.
        showArrows = b;
    }

    @Override
    public void addMarkers(List<Coordinate> points, float zoom) {
        // Installs the auto-zoom tracker before the camera is moved.
        listenForCameraZoom();
        // LatLngBounds.Builder.build throws when no point was included, so points must not be
        // empty.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Coordinate item : points) {
            builder.include(new LatLng(item.getLatitude(), item.getLongitude()));
        }
        // Fits all points on screen with 150 px padding, then caps the zoom. If fitting leaves the
        // camera at 18 and zoom is 15, it animates out to 15; a fitted zoom below 15 stays.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), this.getScreenSize().x, this.getScreenSize().y, 150);
        this.getMapOrRequest().moveCamera(cu);
        if (this.getMapOrRequest().getCameraPosition().zoom > zoom) {
            this.getMapOrRequest().animateCamera(CameraUpdateFactory.zoomTo(zoom));
        }
    }

    @Override
    public Fragment getMapFragment() {
        // A new fragment is created on every call, and the map from it is stored when onMapReady
        // fires.
        mapFragment = MapFragment.newInstance();
        mapFragment.getMapAsync(this);
        return mapFragment;
    }

    @Override
    public boolean isReady() {
        // Checks only that Google Play services is usable, not that the map has loaded.
        return GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }

    @Override
    public MapPoint getCenter() {
        LatLng current = getMapOrRequest().getCameraPosition().target;
        return new MapPoint(current.latitude, current.longitude);
    }

    @Override
    public void addCircle(Route route) {
        // Records the route and its cache state before the request. routePoints is emptied now and
        // refilled by RouteParseTask once the response is parsed.
        updateRoute(route);
        routePoints.clear();
        // Allows up to seven decimals with a dot separator whatever the device locale, so
        // 59.91234567 becomes 59.9123457 in the query.
        NumberFormat format = new DecimalFormat("#.#######", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        String startInfo = String.format("%s,%s", format.format(route.getStart().getLatitude()), format.format(route.getStart().getLongitude()));
        String endInfo = String.format("%s,%s", format.format(route.getEnd().getLatitude()), format.format(route.getEnd().getLongitude()));
        // The route's name is sent as the travel mode, falling back to driving when it is null.
        String routeMode = route.getName();
        if (routeMode == null) {
            routeMode = "driving";
        }
        StringBuilder values = new StringBuilder();
        List<Coordinate> points = route.getPoints();
        // Joins waypoints as lat,lng pairs separated by |, so two points give a,b|c,d and no
        // points give an empty waypoints value.
        for (int i = 0; i < points.size(); i++) {
            Coordinate item = points.get(i);
            values.append(String.format("%s,%s", format.format(item.getLatitude()), format.format(item.getLongitude())));
            if (i != points.size() - 1) {
                values.append("|");
            }
        }
        // The endpoint comes from the shared preference named by DIRECTIONS_URL, with Google's
        // directions JSON service as the default.
        String directions = PreferenceManager.getDefaultSharedPreferences(activity).getString(DIRECTIONS_URL, "https://maps.googleapis.com/maps/api/directions/json");
        String placesURL = String.format("%s?origin=%s&destination=%s&mode=%s&waypoints=%s&key=YOUR_API_KEY", directions, startInfo, endInfo, routeMode, values.toString());
        new RouteFetchTask().execute(placesURL);
    }

    private void updateRoute(Route r) {
        if (route == null) {
            routeCached = false;
            route = r;
            return;
        }
        // A route with the same name keeps routeCached unchanged. A different name invalidates it.
        // A null name matches only another null name.
        if (TextUtils.equals(r.getName(), route.getName())) {
            route = r;
        } else {
            routeCached = false;
            route = r;
        }
    }

    @Override
    public void setOnCameraListener(final MapPositionListener listener) {
        getMapOrRequest().setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Passes the MapMarker for the clicked info window, or null for markers not
                // registered as visible.
                listener.onPositionChanged(infoMarkers.get(marker));
            }
        });
    }

    @Override
    public void addMarker2(Coordinate position, boolean flyTo) {
        // Centres the camera on the position without changing the zoom; flyTo chooses an animation
        // over an instant jump.
        CameraUpdate cu = CameraUpdateFactory.newLatLng(
                new LatLng(position.getLatitude(), position.getLongitude()));
        if (flyTo) {
            getMapOrRequest().animateCamera(cu);
        } else {
            getMapOrRequest().moveCamera(cu);
        }
    }

    @Override
    public void addPolygon(MapMarker item, boolean isDrag) {
        // Reuses options prepared beforehand, as RouteArrowPlacer does for arrows; otherwise
        // builds a plain marker at the item's position.
        MarkerOptions options = item.getMarkerOptions();
        if (options == null) {
            options = new MarkerOptions()
                    .position(new LatLng(item.getPosition().getLatitude(),
                            item.getPosition().getLongitude()));
        }
        // draggable is only set when requested, so preset options keep their own value when isDrag
        // is false.
        if (isDrag) {
            options.draggable(isDrag);
        }
        if (item.getColor() != null) {
            applyMarkerColor(options, item.getColor());
        }
        // For every non-arrow item, iconFor's result replaces any colour icon applied above. Arrow
        // items keep the icon from their preset options.
        if (item.getType() != MarkerType.RouteArrow) {
            options.icon(getRouteArrows().iconFor(item));
        }
        if (item.getSnippet() != null) {
            options.snippet(item.getSnippet());
        }
        if (item.getLabel() != null) {
            options.title(item.getLabel());
        }
        Marker marker = getMapOrRequest().addMarker(options);
        item.setMarker(marker);
        if (item.isVisible()) {
            infoMarkers.put(marker, item);
        } else {
            plainMarkers.put(marker, item);
        }
    }

    @Override
    public void removePolyline(MapMarker item) {
        // Adds the item as a non-draggable marker; RouteArrowPlacer draws arrows through this
        // path.
        addPolygon(item, false);
    }

    /**
     * Returns the map once onMapReady has run. Before that it re-requests the map from mapFragment
     * and returns null, so getMapFragment must already have been called and callers that use the
     * result need the map to be ready.
     */
    private GoogleMap getMapOrRequest() {
        if (googleMap != null) {
            return googleMap;
        } else {
            mapFragment.getMapAsync(this);
            return null;
        }
    }

    private Point getScreenSize() {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    private void listenForCameraZoom() {
        this.getMapOrRequest().setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                // Every branch records the new zoom; the first move while autoZoom is true also
                // clears autoZoom.
                CameraPosition cp = getMapFor(RouteMapView.this).getCameraPosition();
                if (isAutoZoom(RouteMapView.this)) {
                    setCurrentZoom(RouteMapView.this, cp.zoom);
                    setAutoZoom(RouteMapView.this, false);
                } else if (cp.zoom == getCurrentZoom(RouteMapView.this)) {
                    setCurrentZoom(RouteMapView.this, cp.zoom);
                } else {
                    setCurrentZoom(RouteMapView.this, cp.zoom);
                }
            }
        });
    }

    /**
     * BLUE and RED use the named hues and GREEN uses hue 120; other colours leave the icon
     * unchanged.
     */
    private void applyMarkerColor(MarkerOptions options, MapItem.MarkerColor color) {
        switch (color) {
            case BLUE:
                options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
                break;
            case GREEN:
                options.icon(BitmapDescriptorFactory.defaultMarker(120.0f));
                break;
            case RED:
                options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                break;
            default:
                break;
        }
    }

    private void trackZoomChanges() {
        getMapOrRequest().setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                // Stores the camera zoom whenever it differs from the last recorded value.
                if (getMapFor(RouteMapView.this).getCameraPosition().zoom != getCurrentZoom(RouteMapView.this)) {
                    setCurrentZoom(RouteMapView.this, getMapFor(RouteMapView.this).getCameraPosition().zoom);
                }
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // readyListener is called without a null check, so setOnMarkerClickListener2 must be
        // called before the map becomes ready.
        readyListener.onMapLoaded();
    }

    /**
     * Downloads the directions response off the UI thread and chains into RouteParseTask.
     * Exceptions are kept in error and reported in onPostExecute.
     */
    private class RouteFetchTask extends AsyncTask<String, Void, String> {
        private String result;
        private Exception error = null;
        private boolean isLoadedRoute = false;

        @Override
        protected String doInBackground(String... url) {
            try {
                // Set in onPreExecute when a stored response may be reused; the returned marker
                // string tells onPostExecute to parse routeUrl instead of downloading.
                if (isLoadedRoute) {
                    return "isLoaded";
                }
                result = fetchUrlFor(RouteMapView.this, url[0]);
            } catch (Exception e) {
                error = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // A failed download shows error_load_route and stops, and no parse task starts.
            if (error != null) {
                DialogHelper.showSnackbarLong(getActivity(RouteMapView.this),
                        getActivity(RouteMapView.this).getContentView(),
                        getActivity(RouteMapView.this).getString(R.string.error_load_route));
                return;
            }
            super.onPostExecute(result);

            RouteParseTask task = new RouteParseTask();
            if (result.equals("isLoaded")) {
                task.execute(getRouteUrl(RouteMapView.this));
            } else {
                // The response body is stored for reuse before it is parsed.
                setRouteUrl(RouteMapView.this, result);
                task.execute(result);
            }
        }

        @Override
        protected void onPreExecute() {
            // Reuse the previously downloaded response when the route is unchanged
            super.onPreExecute();
            if (getRouteUrl(RouteMapView.this) != null && isRouteCached(RouteMapView.this)) {
                isLoadedRoute = true;
            }
        }
    }

    /**
     * Parses the directions JSON in the background and draws the result on the UI thread.
     */
    private class RouteParseTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
        private Exception error = null;

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            List<List<HashMap<String, String>>> routes = null;

            try {
                JSONObject jObject = new JSONObject(jsonData[0]);
                DirectionsParser parser = new DirectionsParser();
                // Each inner list is one path of points, and each point is a map with lat and lng
                // strings.
                routes = parser.parseRoutes(jObject);
            } catch (Exception e) {
                error = e;
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {

            ArrayList<LatLng> points = new ArrayList<>();
            PolylineOptions polyLineOptions = new PolylineOptions();

            try {
                // Rethrowing a background parse error sends it to the same catch as a malformed
                // point, which shows error_fetch_route.
                if (error != null) {
                    throw error;
                }
                for (int i = 0; i < result.size(); i++) {
                    List<HashMap<String, String>> path = result.get(i);
                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);
                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);
                        points.add(position);
                    }
                    polyLineOptions.addAll(points);
                    polyLineOptions.color(R.color.button_red);
                    polyLineOptions.width(getRouteWidth(RouteMapView.this));
                }
                // Adds the polyline, then sets its colour from the resolved button_red resource.
                getMapFor(RouteMapView.this).addPolyline(polyLineOptions).setColor(getActivity(RouteMapView.this).getResources().getColor(R.color.button_red));
                // The collected points are appended to routePoints, which addCircle cleared, and
                // are passed on for arrow placement when showArrows is set.
                getRoutePoints(RouteMapView.this).addAll(points);
                if (isShowArrows(RouteMapView.this)) {
                    getRouteArrows().addArrows(points);
                }
            } catch (Exception e) {
                DialogHelper.showSnackbarLong(
                        getActivity(RouteMapView.this),
                        getActivity(RouteMapView.this).getContentView(),
                        getActivity(RouteMapView.this).getString(R.string.error_fetch_route)
                );
            }
        }
    }

    static String fetchUrlFor(RouteMapView routeMapView, String s) throws IOException {
        return routeMapView.downloadUrl(s);
    }

    /**
     * Opens the connection, reads the body line by line and joins the lines without separators.
     * Any IOException propagates to RouteFetchTask, which reports it.
     */
    private String downloadUrl(String placesURL) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(placesURL);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        } finally {
            // If opening the connection throws, iStream or urlConnection is still null here, so
            // each is only released when it was opened.
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

    /**
     * These static accessors let the inner task classes and listeners read and write this view's
     * private state through an explicit instance.
     */
    static GoogleMap getMapFor(RouteMapView mapView) {
        return mapView.getMapOrRequest();
    }

    static GoogleBasicMapActivity getActivity(RouteMapView mapView) {
        return mapView.activity;
    }

    static ArrayList getRoutePoints(RouteMapView mapView) {
        return mapView.routePoints;
    }

    static boolean isAutoZoom(RouteMapView mapView) {
        return mapView.autoZoom;
    }

    static boolean isRouteCached(RouteMapView mapView) {
        return mapView.routeCached;
    }

    static float getCurrentZoom(RouteMapView mapView) {
        return mapView.currentZoom;
    }

    static boolean isShowArrows(RouteMapView mapView) {
        return mapView.showArrows;
    }

    static String getRouteUrl(RouteMapView mapView) {
        return mapView.routeUrl;
    }

    static Map getInfoMarkers(RouteMapView mapView) {
        return mapView.infoMarkers;
    }

    static float getRouteWidth(RouteMapView mapView) {
        return mapView.routeWidth;
    }

    static void setAutoZoom(RouteMapView mapView, boolean value) {
        mapView.autoZoom = value;
    }

    static void setCurrentZoom(RouteMapView mapView, float value) {
        mapView.currentZoom = value;
    }

    static void setRouteUrl(RouteMapView mapView, String url) {
        mapView.routeUrl = url;
    }
}
