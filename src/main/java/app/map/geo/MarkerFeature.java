/*
 * Map item that passes its coordinate, marker type and dirty flag straight to MapItem. It also
 * carries MarkerOptions and a marker id, both set after construction and null until then.
 */
package app.map.geo;

import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.sg.norsalor.map.common.MapItem;

import model.map.Coordinate;
import model.map.MarkerType;

public class MarkerFeature extends MapItem {
    private MarkerOptions markerOptions;
    private String markerId;

    public MarkerFeature(Coordinate geoPoint, MarkerType markerType, boolean isDirty) {
        super(geoPoint, markerType, isDirty);
    }

    public void setMarkerOptions(MarkerOptions markerOptions) {
        this.markerOptions = markerOptions;
    }

    public String getMarkerId() {
        return markerId;
    }

    public void setMarkerId(String markerId) {
        this.markerId = markerId;
    }

}
