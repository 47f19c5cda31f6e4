/*
 * Callback that receives a LocationRecord each time onChange is invoked.
 */
package app.location2;

import app.model2.LocationRecord;

public interface ChangeListener {
    void onChange(LocationRecord value);
}
