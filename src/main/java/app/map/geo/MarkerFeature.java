package app.map.geo;

import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.sg.norsalor.map.common.MapItem;

import model.map.Coordinate;
import model.map.MarkerType;

public class MarkerFeature extends MapItem {
    private MarkerOptions markerOptions;

    /**
     * The marker options start as null until setMarkerOptions is called.
     */
    public MarkerFeature(Coordinate geoPoint, MarkerType markerType, boolean isDirty) {
        super(geoPoint, markerType, isDirty);
    }

    public void setMarkerOptions(MarkerOptions markerOptions) {
        this.markerOptions = markerOptions;
    }

}
