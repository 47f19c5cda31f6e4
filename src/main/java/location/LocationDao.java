/*
 * Declares creating a SensorReading with a long key result, deleting by key, and listing readings
 * by a long key.
 */
package location;

import app.model2.SensorReading;

import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.List;
import com.sg.norsalor.dao.exception.FinderException;

public interface LocationDao {
    long createLocation(SensorReading location) throws CreateException;

    void deleteLocation(long id) throws UpdateException;

    List<SensorReading> findLocationsByVisit(long tourTrtmId) throws FinderException;
}
