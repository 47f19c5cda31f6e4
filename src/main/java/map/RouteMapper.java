/*
 * Turns the stops of a route form into map data and shows them on a map host. buildMarkers and
 * buildSortedMarkers both skip stops without a location, build a green customer marker for each
 * remaining stop, and register every located stop in the shared stopsById map under its id string.
 * Both return only the stops that isHidden does not filter out. showRoute then places the returned
 * positions, plus the device location when known, on the map.
 */
package map;

import app.map.geo.MarkerFeature;
import app.model2.Settings2;
import app.model2.Enrollment;
import app.model2.LocationRecord;
import app.model2.ServiceOrder;
import app.ui.helpers.UiHelper;
import app.util.SessionManager;

import map.route.MapMarker;

import model.map.Coordinate;
import model.map.MarkerType;

import android.location.Location;

import com.sg.norsalor.data.UserData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class RouteMapper {

    /**
     * Shared with the caller and filled in place, so a marker's title can be mapped back to its
     * stop, hidden stops included.
     */
    private Map<String, ServiceOrder> stopsById;

    public RouteMapper(Map<String, ServiceOrder> _stopsById) {
        this.stopsById = _stopsById;
    }

    // Stops with status code "2" or "4" are left out of the returned positions.
    private boolean isHidden(ServiceOrder stop) {
        // getStatusCode must be non-null. Every code other than "2" and "4", including "1" and
        // "3", ends with false, so the stop is shown.
        String status = stop.getStatusCode();
        if (status.equalsIgnoreCase("2")) {
            return true;
        } else if (status.equalsIgnoreCase("4")) {
            return true;
        } else if (status.equalsIgnoreCase("1")) {

        } else if (status.equalsIgnoreCase("3")) {

        }
        return false;
    }


    public static boolean isVisitor() {
        // Distribution agents, hot sellers and collectors never count as visitors, even when
        // getIsVisitor is true; for any other user the result is getIsVisitor.
        UserData user = SessionManager.getInstance().getCurrentUser();
        if (user.getIsDistributionAgent()
                || user.getIsHotSeller()
                || user.getIsCollector()) {
            return false;
        }

        return user.getIsVisitor();
    }

    public List<Coordinate> buildMarkers(com.sg.norsalor.map.common.MapHost mapFragment, Enrollment routeForm) {
        List<ServiceOrder> stops = routeForm.getReviews();
        List<Coordinate> positions = new ArrayList<>();
        for (ServiceOrder stop : stops) {
            // A stop with no route, or with no settings on its route, has no position and is
            // skipped before anything is registered.
            LocationRecord stopPosition = null;
            Settings2 stopCustomer = stop.getRoute();
            if (stopCustomer != null)
                stopPosition = stopCustomer.getSettings();

            if (stopPosition == null)
                continue;

            Coordinate position = new Coordinate(stopPosition.getLatitude(), stopPosition.getLongitude());
            MapMarker marker = new MapMarker(position, MarkerType.Customer, true);
            marker.setColor(com.sg.norsalor.map.common.MapItem.MarkerColor.GREEN);
            marker.setPriority(UiHelper.getStatusIconResIdByCode(stop.getStatusCode()));
            if (stop.getPlace() != null) {
                marker.setLabel("\u200E" + stop.getPlace().getName());
                marker.setSnippet("\u200E" + stop.getPlace().getAddress());
            }

            String stopId = stop.getId().toString();
            marker.setTitle(stopId);

            mapFragment.removePolyline(marker);
            stopsById.put(stopId, stop);

            // Hidden stops are still in stopsById but get no entry in the returned positions.
            if (isHidden(stop)) {
                continue;
            }

            positions.add(marker.getPosition());
        }

        return positions;
    }

    public List<MarkerFeature> buildSortedMarkers(Enrollment routeForm) {
        List<ServiceOrder> stops = routeForm.getReviews();

        // Sorts the form's own list in place by getCount, so the caller sees the new order too; a
        // null count makes compareTo throw NullPointerException.
        Collections.sort(stops, new Comparator<ServiceOrder>() {
            @Override
            public int compare(ServiceOrder first, ServiceOrder second) {
                return first.getCount().compareTo(second.getCount());
            }
        });

        List<MarkerFeature> mks = new ArrayList<>();
        for (ServiceOrder stop : stops) {
            LocationRecord stopPosition = null;
            Settings2 stopCustomer = stop.getRoute();
            if (stopCustomer != null)
                stopPosition = stopCustomer.getSettings();
            if (stopPosition == null)
                continue;

            Coordinate position = new Coordinate(stopPosition.getLatitude(), stopPosition.getLongitude());
            MarkerFeature marker = new MarkerFeature(position, MarkerType.Customer, true);
            marker.setColor(com.sg.norsalor.map.common.MapItem.MarkerColor.GREEN);
            marker.setPriority(UiHelper.getStatusIconResIdByCode(stop.getStatusCode()));
            if (stop.getPlace() != null) {
                // The label shows the count in parentheses before the name; for example, count 3
                // and name "Depot" give " (3) Depot".
                marker.setLabel(String.format(" (%s) %s", stop.getCount(), stop.getPlace().getName()));
                marker.setSnippet("\u200E" + stop.getPlace().getAddress());
            }

            String stopId = stop.getId().toString();
            marker.setTitle(stopId);

            stopsById.put(stopId, stop);

            if (isHidden(stop)) {
                continue;
            }

            mks.add(marker);
        }

        return mks;
    }

    public void zoomTo(com.sg.norsalor.map.common.MapHost mapFragment, float zoom) {
        mapFragment.setZoom(zoom);
    }

    public void showRoute(com.sg.norsalor.map.common.MapHost mapFragment, List<Coordinate> positions, Location location, float zoom) {
        mapFragment.setZoomControlsEnabled(true);
        if (!(positions.isEmpty())) {
            // Copied so that adding the device location does not change the caller's list.
            List<Coordinate> clone = new ArrayList<>(positions);
            if (location != null) {
                clone.add(new Coordinate(
                        location.getLatitude(), location.getLongitude()));
            }
            mapFragment.addMarkers(clone, zoom);
        } else if (location != null) {
            mapFragment.addMarker2(new Coordinate(location.getLatitude(),
                    location.getLongitude()), false);
            mapFragment.setZoom(zoom);
        }
    }
}
