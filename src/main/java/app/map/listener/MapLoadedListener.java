/*
 * Callback with no arguments, signalling that the map has loaded.
 */
package app.map.listener;

public interface MapLoadedListener {

    void onMapLoaded();
}
