/*
 * Receives a changed location as a LocationModel.
 */
package app.location.policy;

import com.sg.norsalor.common.gps.LocationModel;

public interface LocationCallback {
    void onLocationChanged(LocationModel is);
}
