/*
 * Pairs a map item's coordinate, type and visibility, kept by MapItem, with the Google Maps marker
 * drawn for it and the options used to draw it. RouteArrowPlacer fills in the options before the
 * item is added, and RouteMapView stores the resulting marker.
 */
package map.route;

import model.map.Coordinate;
import model.map.MarkerType;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sg.norsalor.map.common.MapItem;

public class MapMarker extends MapItem {
    private com.google.android.gms.maps.model.Marker marker;
    private com.google.android.gms.maps.model.MarkerOptions markerOptions;

    public MapMarker(Coordinate position, MarkerType type, boolean visible) {
        super(position, type, visible);
    }

    public Marker getMarker() {
        return marker;
    }

    public MarkerOptions getMarkerOptions() {
        return markerOptions;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public void setMarkerOptions(MarkerOptions markerOptions) {
        this.markerOptions = markerOptions;
    }
}
