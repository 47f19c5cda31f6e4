/*
 * Defines the map operations that screens call without depending on one map engine: fragment
 * access, readiness, markers, polylines, polygons, circles, overlays, camera, zoom and UI
 * controls. GoogleBasicMapActivity checks isReady before it calls getMapFragment, and it uses
 * setOnMarkerClickListener2 to learn when the map has loaded.
 */
package com.sg.norsalor.map.common;

import app.map.listener.MapClickListener;
import app.map.listener.MapLoadedListener;
import app.map.listener.MapMoveListener;
import app.map.listener.MapPositionListener;
import map.route.MapMarker;
import model.map.Coordinate;
import model.map.Route;

import android.app.Fragment;

import java.util.List;

public interface MapHost {
    Fragment getMapFragment();

    boolean isReady();

    void addMarker2(Coordinate location, boolean animate);

    void addMarkers(List<Coordinate> locations, float radius);

    void setOnMarkerClickListener2(MapLoadedListener listener);

    void addPolyline2(MapMarker mapMarker);

    void addOverlay(MapClickListener listener);

    void clear();

    void addPolygon(MapMarker mapMarker, boolean isMock);

    /**
     * Callers must handle the declared BusinessException.
     */
    void addCircle(Route plateItem) throws com.sg.norsalor.business.exception.BusinessException;

    void removePolyline(MapMarker mapMarker);

    void setCompassEnabled(boolean enabled);
    void setZoom(float zoom);


    void setOnMapClickListener2(MapMoveListener listener);

    void setOnCameraListener(MapPositionListener listener);

    /**
     * Returns the current camera centre as a MapPoint.
     */
    MapPoint getCenter();

    void setZoomControlsEnabled(boolean b);

    void setMyLocationButtonEnabled(boolean b);
}
