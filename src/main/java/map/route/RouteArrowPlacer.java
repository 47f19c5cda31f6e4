/*
 * Places flat, rotated arrow markers along a route so its direction can be read on the map.
 * addArrows walks each pair of consecutive points, and nextArrowPoint proposes the segment
 * midpoint. adjustForRotation drops or shifts that point when an arrow already sits there, and a
 * spacing check keeps arrows more than spacingMeters apart. Accepted arrows become MapMarker
 * objects handed to the host's removePolyline, which in RouteMapView adds them to the map.
 * markerOptionsByKey and lastPoint hold per-run state that addArrows resets before walking the
 * points.
 */
package map.route;

import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

import model.map.Coordinate;
import model.map.MarkerType;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sg.norsalor.R;
import com.sg.norsalor.map.common.MapHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RouteArrowPlacer {
    private GoogleMap map;
    private Activity activity;
    private int arrowSpacing = 40;
    /**
     * Minimum straight-line distance in meters between consecutive arrows; with 1000, an arrow is
     * kept only when it is more than 1 km from the previous one.
     */
    float spacingMeters = 1000f;
    /**
     * Distance in meters an arrow is pushed along its own bearing when another arrow with a
     * different rotation already occupies the same point.
     */
    private float arrowOffset = 20f;
    /**
     * Built on first use and then reused for every arrow, so its size follows the camera zoom at
     * that first call.
     */
    private BitmapDescriptor arrowIcon = null;
    private float lastZoom = 17f;
    private LatLng lastPoint;
    Map<String, MarkerOptions> markerOptionsByKey;
    private MapHost mapView;

    public RouteArrowPlacer(Activity activity, GoogleMap map, MapHost mapView) {
        this.activity = activity;
        this.map = map;
        this.mapView = mapView;
    }

    private float distanceMeters(LatLng p1, LatLng p2) {
        Location location1 = new Location(LocationManager.GPS_PROVIDER);
        location1.setLatitude(p1.latitude);

        location1.setLongitude(p1.longitude);


        Location location2 = new Location(LocationManager.GPS_PROVIDER);
        location2.setLatitude(p2.latitude);
        location2.setLongitude(p2.longitude);

        return location1.distanceTo(location2);
    }

    /**
     * Renders the drawable whose resource id is returned by the marker's getPriority into an ARGB
     * bitmap of its intrinsic size, giving a descriptor the map can use.
     */
    private BitmapDescriptor createMarkerIcon(Context context, MapMarker marker) {
        Drawable mMarker = ContextCompat.getDrawable(context, marker.getPriority());
        mMarker.setBounds(0, 0,
                mMarker.getIntrinsicWidth(), mMarker.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(mMarker.getIntrinsicWidth(),
                mMarker.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        mMarker.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    private BitmapDescriptor getArrowIcon() {
        if (arrowIcon == null) {
            Bitmap sourceBitmap = ((BitmapDrawable) activity.getResources()
                    .getDrawable(R.drawable.route_16)).getBitmap();
            int width;
            // Simplifies to twice the current zoom, whatever the maximum zoom level: at zoom 17
            // the arrow is 34 px square.
            width = (int) ((map.getMaxZoomLevel() * 2) - (map.getMaxZoomLevel() - map.getCameraPosition().zoom) * 2);
            Bitmap resized = Bitmap.createScaledBitmap(sourceBitmap, width, width, false);
            map.getMaxZoomLevel();
            map.getMaxZoomLevel();
            float zoom = map.getCameraPosition().zoom;
            arrowIcon = BitmapDescriptorFactory.fromBitmap(resized);
        }
        return arrowIcon;
    }

    private float bearingBetween(LatLng p1, LatLng p2) {
        Location location1 = new Location(LocationManager.GPS_PROVIDER);
        location1.setLatitude(p1.latitude);

        location1.setLongitude(p1.longitude);


        Location location2 = new Location(LocationManager.GPS_PROVIDER);
        location2.setLatitude(p2.latitude);
        location2.setLongitude(p2.longitude);

        return location1.bearingTo(location2);
    }

    /**
     * Exact text of both coordinates, so only points with identical double values share a key.
     */
    private String keyOf(LatLng location) {
        return location.latitude + " " + location.longitude;
    }

    /**
     * Destination-point formula on a sphere of radius 6371 km, moving from the start point by the
     * given distance along the bearing. For example, 20 m due north from the equator raises the
     * latitude by 20/6371000 rad, about 0.00018 degrees.
     */
    private LatLng offsetPoint(LatLng from, float bearing,
                               float distanceMeters) {
        double earthRaMeters = 6371000; // meters
        double lat1 = Math.toRadians(from.latitude);
        double lng1 = Math.toRadians(from.longitude);
        double bearingRad = Math.toRadians(bearing);

        double lat2 = Math.asin(sin(lat1) * cos(distanceMeters / earthRaMeters) +
                cos(lat1) * sin(distanceMeters / earthRaMeters) * cos(bearingRad));
        double lng2 = lng1 + atan2(sin(bearingRad) * sin(distanceMeters / earthRaMeters) * cos(lat1),
                cos(distanceMeters / earthRaMeters) - sin(lat1) * sin(lat2));
        lng2 = (lng2 + Math.PI) % (2 * Math.PI) - Math.PI; // normalize to -180 + 180
        if (lat2 == 0 || lng2 == 0) {
            return new com.google.android.gms.maps.model.LatLng(0, 0);
        }
        return new LatLng(Math.toDegrees(lat2), Math.toDegrees(lng2));
    }

    private LatLng midpoint(LatLng p1, LatLng p2) {
        double lat = (p1.latitude + p2.latitude) / 2.0;
        double lng = (p1.longitude + p2.longitude) / 2.0;
        return new LatLng(lat, lng);
    }

    /**
     * Computes the arrow position, considering any arrow orientation offsets.
     */
    private LatLng adjustForRotation(LatLng position, float rotation) {
        // When an arrow with the same rotation already sits at this key, returns null so the
        // duplicate is skipped. A different rotation keeps both arrows by moving the new one
        // arrowOffset meters along its bearing.
        MarkerOptions markerOptions = markerOptionsByKey.get(keyOf(position));
        if (markerOptions != null) {
            if (markerOptions.getRotation() == rotation) return null;

            // Existing different rotation
            position = offsetPoint(position, rotation, arrowOffset);
        }

        return position;
    }

    /**
     * Determines whether a new arrow should be placed at the midpoint of the
     * segment from p1 to p2.
     *
     * @param p1 segment start
     * @param p2 segment end
     * @return the arrow position, or null if no arrow should be placed
     */
    private LatLng nextArrowPoint(LatLng p1, LatLng p2) {
        float rotation = bearingBetween(p1, p2);
        LatLng position = midpoint(p1, p2);

        position = adjustForRotation(position, rotation);

        float distance = 1001;
        if (position != null) {
            if (lastPoint != null) {
                distance = distanceMeters(lastPoint, position);
            } else {
                // The first accepted candidate of a run has no predecessor, so it is recorded and
                // given 1001, which beats the default 1000 m spacing and gets it placed.
                lastPoint = position;
                distance = 1001;
            }
            // The check is strict: with spacing 1000, a midpoint 800 m from the last arrow is
            // dropped and lastPoint stays put, so the next midpoint is measured from the same
            // arrow.
            if (distance > spacingMeters) {
                lastPoint = position;
                return position;
            } else return null;
        } else {
            return null;
        }
    }

    public void addArrows(ArrayList<LatLng> routePoints) {
        if (map == null) return;
        if (routePoints == null) return;

        markerOptionsByKey = new HashMap<>();

        lastPoint = null;

        // counter advances inside the body, so each pass handles the segment (counter, counter+1);
        // fewer than two points give no segments.
        for (int counter = 0, size = routePoints.size();
             counter < size - 1; ) {
            LatLng p1 = routePoints.get(counter++);
            LatLng p2 = routePoints.get(counter);

            LatLng position = nextArrowPoint(p1, p2);
            if (position != null) {
                float rotation = bearingBetween(p1, p2);
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(position)
                        .anchor(.5f, .5f)
                        .flat(true)
                        .rotation(rotation)
                        .icon(getArrowIcon());
                Coordinate coordinate = new Coordinate(position.latitude, position.longitude);
                MapMarker routeMarker = new MapMarker(coordinate, MarkerType.RouteArrow, false);

                routeMarker.setMarkerOptions(markerOptions);
                // Hands the marker to the host, which in RouteMapView draws it via addPolygon. The
                // options are then remembered so later segments can find this point.
                mapView.removePolyline(routeMarker);
                markerOptionsByKey.put(keyOf(position), markerOptions);
            }
        }
        lastZoom = map.getCameraPosition().zoom;
    }

    /**
     * Customer and CurrentLocation markers get their drawable rendered, route arrows share the
     * cached arrow icon, and every other type yields null.
     */
    public BitmapDescriptor iconFor(MapMarker marker) {
        switch (marker.getType()) {
            case Customer:
            case CurrentLocation:
                return createMarkerIcon(activity, marker);
            case RouteArrow:
                return getArrowIcon();
        }
        return null;
    }
}
