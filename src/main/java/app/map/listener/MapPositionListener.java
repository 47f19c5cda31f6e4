/*
 * Callback that receives the MapMarker whose position has changed.
 */
package app.map.listener;

import map.route.MapMarker;

public interface MapPositionListener {

    void onPositionChanged(MapMarker marker);
}
