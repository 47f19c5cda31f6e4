/*
 * Callback that receives a MapMarker when a map move ends.
 */
package app.map.listener;

import map.route.MapMarker;

public interface MapMoveListener {

    void onMoveEnded(MapMarker firstPosition);
}
