/*
 * Callback that receives the map coordinates of a click.
 */
package app.map.listener;

import com.google.android.gms.maps.model.LatLng;

public interface MapClickListener {

    void onMapClick(LatLng latLng);
}
