/*
 * Stores and reads location readings in TBL_DM_LOCATION_TRACKING through the inherited database
 * accessor. createLocation maps a SensorReading's generic fields onto the table columns and writes
 * the new row id back into the reading. readLocations applies the reverse mapping to the cursor
 * opened by queryLocations. FK_LKP_STATUS is both the value deleteLocation writes and the key
 * findLocationsByVisit filters on. Database failures are rethrown as UpdateException or
 * CreateException, carrying the columns and values or the reading involved.
 */
package app.location5;

import app.base.DaoBase;
import app.base.SqliteAccessor;
import app.model2.SensorReading;
import location.LocationColumns;
import location.LocationDao;

import android.content.ContentValues;
import android.database.Cursor;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.ArrayList;
import java.util.List;

public class LocationTrackingDao extends DaoBase implements LocationDao {

    public LocationTrackingDao(SqliteAccessor dbProvider) {
        super(dbProvider);
    }

    @Override
    public void deleteLocation(long OrderlStatus) throws UpdateException {
        String tableName = "TBL_DM_LOCATION_TRACKING";
        ContentValues values = new ContentValues();
        values.put("FK_LKP_STATUS", OrderlStatus);
        try {
            database.updateRows(tableName, values, null, null);
        } catch (DataBaseException e) {
            String[] columns = new String[]{"FK_LKP_STATUS"};
            Object[] values2 = new Object[]{OrderlStatus};
            throw new UpdateException(e, "ردیابی مکان جغرافیایی", columns, values2);
        }
    }

    @Override
    public long createLocation(SensorReading sensorReading) throws CreateException {
        String tableName = "TBL_DM_LOCATION_TRACKING";
        ContentValues values = new ContentValues();
        values.put("FK_USER", sensorReading.getFirstKey());
        values.put("FK_TOUR", sensorReading.getSecondKey());
        values.put("DEVICE_ID", sensorReading.getName());
        values.put("FK_LKP_STATUS", sensorReading.getOrdinal());
        values.put("LATITUDE", sensorReading.getAmount());
        values.put("LONGITUDE", sensorReading.getRate());
        values.put("ACCURACY", sensorReading.getTotal());
        values.put("OPERATION_DATE", sensorReading.getCount());
        // New rows always start as not deleted, whatever the reading's flag holds.
        values.put("IS_DELETED", false);
        values.put("FK_LKP_PROVIDER", sensorReading.getQuantity());
        values.put("DESCRIPTION", sensorReading.getNote());
        try {
            long id = database.insertRow(tableName, null, values);
            // The caller's object receives the generated id, so it refers to the stored row once
            // this returns.
            sensorReading.setId(id);
            return id;
        } catch (DataBaseException e) {
            throw new CreateException(e, "ردیابی مکان جغرافیایی", sensorReading);
        }
    }

    @Override
    public List<SensorReading> findLocationsByVisit(long VisitId) {
        // The id is concatenated into the selection; for example, 42 gives "FK_LKP_STATUS = 42".
        return queryLocations("FK_LKP_STATUS = " + VisitId);
    }

    private List<SensorReading> queryLocations(String queryString) {
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_LOCATION_TRACKING", LocationColumns.PROJECTION, queryString, null);
            return readLocations(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private List<SensorReading> readLocations(Cursor cursor) {
        List<SensorReading> results = new ArrayList<SensorReading>();
        while (cursor.moveToNext()) {
            SensorReading sensorReading = new SensorReading();
            sensorReading.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            sensorReading.setFirstKey(cursor.getLong(cursor.getColumnIndex("FK_USER")));
            // A NULL FK_TOUR is kept as a null second key instead of being read through getLong.
            sensorReading.setSecondKey(cursor.isNull(cursor.getColumnIndex("FK_TOUR")) ? null : cursor.getLong(cursor.getColumnIndex("FK_TOUR")));
            sensorReading.setName(cursor.getString(cursor.getColumnIndex("DEVICE_ID")));
            sensorReading.setOrdinal(cursor.getLong(cursor.getColumnIndex("FK_LKP_STATUS")));
            sensorReading.setAmount(cursor.getDouble(cursor.getColumnIndex("LATITUDE")));
            sensorReading.setRate(cursor.getDouble(cursor.getColumnIndex("LONGITUDE")));
            sensorReading.setTotal(cursor.getDouble(cursor.getColumnIndex("ACCURACY")));
            sensorReading.setCount(cursor.getLong(cursor.getColumnIndex("OPERATION_DATE")));
            // IS_DELETED is read as an integer, and any value above zero becomes true.
            sensorReading.setFlag(cursor.getInt(cursor.getColumnIndex("IS_DELETED")) > 0);
            sensorReading.setQuantity(cursor.getLong(cursor.getColumnIndex("FK_LKP_PROVIDER")));
            sensorReading.setNote(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
            results.add(sensorReading);
        }
        return results;
    }

}
