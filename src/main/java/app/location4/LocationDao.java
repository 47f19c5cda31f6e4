/*
 * Stores geographic location records in the TBL_DM_LOCATION table and turns its rows back into
 * LocationRecord objects. Reads run from find to queryLocations to readLocations. readLocations
 * walks the cursor and resolves the provider, status and source keys through a SalesDatabaseDao
 * built over the same accessor. create and update both write the current time into CHANGE_DATE;
 * create also sets CREATE_DATE and copies the new row id back into the record. Database failures
 * are rethrown as the matching Create, Update, Remove or Finder exception, carrying the entity
 * label and the record or key.
 */
package app.location4;

import app.base.DaoBase;
import app.base.SqliteAccessor;
import app.dao3.DataDao;
import app.dao4.SalesDatabaseDao;
import app.location3.LocationColumns;
import app.model2.LocationRecord;
import app.model2.NamedEntry;
import app.util.DateTimeUtils;

import android.content.ContentValues;
import android.database.Cursor;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocationDao extends DaoBase implements app.location3.LocationDao {

    /**
     * Resolves the lookup and customer keys stored in each row; it uses the same accessor that is
     * passed to the constructor.
     */
    private DataDao dataDao;

    public LocationDao(SqliteAccessor accessor) {
        super(accessor);
        dataDao = new SalesDatabaseDao(accessor);
    }

    /**
     * Builds one record per cursor row and closes the cursor when done, whether or not a lookup
     * fails, so the caller must not read from it afterwards.
     */
    private List<LocationRecord> readLocations(Cursor cursor) throws FinderException {
        List<LocationRecord> result = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                LocationRecord location = new LocationRecord();
                location.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                location.setLatitude(cursor.getDouble(cursor.getColumnIndex("LATITUDE")));
                location.setLongitude(cursor.getDouble(cursor.getColumnIndex("LONGITUDE")));
                location.setAccuracy(cursor.getDouble(cursor.getColumnIndex("ACCURACY")));
                location.setLabel(cursor.getString(cursor.getColumnIndex("GUID")));

                // Provider and status are looked up for every row, with no NULL check on either
                // column.
                Long provider = cursor.getLong(cursor.getColumnIndex("FK_LKP_PROVIDER"));
                location.setProviderType(dataDao.findNamedEntry(provider));

                Long status = cursor.getLong(cursor.getColumnIndex("FK_LKP_STATUS"));
                NamedEntry value = dataDao.findNamedEntry(status);

                // Only FK_SRV_ERR is checked for NULL. When it holds a value, findCustomer
                // resolves it into the record's source; otherwise source is left unset.
                int fkSrvErrColumnId = cursor.getColumnIndex("FK_SRV_ERR");
                if (!cursor.isNull(fkSrvErrColumnId)) {
                    Long source = cursor.getLong(fkSrvErrColumnId);
                    location.setSource(dataDao.findCustomer(source));
                }

                location.setStatus(value);

                // CREATE_DATE holds epoch milliseconds, as written by create.
                long createDateValue = cursor.getLong(cursor.getColumnIndex("CREATE_DATE"));
                location.setCreateDate(new Date(createDateValue));

                result.add(location);
            }
        } catch (FinderException e) {
            // A lookup failure inside the loop is wrapped again with the location entity label
            // before it leaves this method.
            throw new FinderException(e, "مکان جغرافیایی");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public void update(LocationRecord location) throws UpdateException {
        // The id is concatenated into the filter, so a record with a null id gives "_id = null",
        // which in SQL matches no row.
        String whereClause = "_id = " + location.getId();
        ContentValues cv = new ContentValues();
        cv.put("LATITUDE", location.getLatitude());
        cv.put("LONGITUDE", location.getLongitude());
        cv.put("ACCURACY", location.getAccuracy());
        cv.put("GUID", location.getLabel());
        // A missing provider or status is written as NULL, which clears the stored key instead of
        // keeping the old one.
        cv.put("FK_LKP_PROVIDER", location.getProviderType() == null ? null : location.getProviderType().getId());
        cv.put("FK_LKP_STATUS", location.getStatus() == null ? null : location.getStatus().getId());
        // Only CHANGE_DATE is stamped here; CREATE_DATE keeps the value written at insert.
        cv.put("CHANGE_DATE", DateTimeUtils.getCurrentTimeMillis());
        try {
            // Whatever updateRows returns is ignored, so an id with no matching row finishes
            // without an exception.
            database.updateRows("TBL_DM_LOCATION", cv, whereClause, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "مکان جغرافیایی", location);
        }
    }

    @Override
    public void delete(Long id) throws RemoveException {
        String whereClause = "_id = " + id;
        try {
            database.deleteRows("TBL_DM_LOCATION", whereClause, null);
        } catch (DataBaseException e) {
            // The exception carries the key column name and value, so the id that failed is
            // reported.
            throw new RemoveException(e, "مکان جغرافیایی", new String[] {"_id"}, new Object[]{id});
        }
    }

    /**
     * Takes a raw SQL WHERE fragment such as "_id = 5" and returns every matching row as mapped by
     * readLocations. An empty list means nothing matched.
     */
    public List<LocationRecord> queryLocations(String whereClause) throws FinderException {
        List<LocationRecord> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_LOCATION", LocationColumns.COLUMNS, whereClause, null);
            result = readLocations(cursor);
        } catch (FinderException e) {
            throw new FinderException(e, "مکان جغرافیایی");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public LocationRecord find(Long id) throws FinderException {
        // An empty result throws a FinderException with no cause, carrying the searched id;
        // otherwise the first row is returned.
        List<LocationRecord> result = queryLocations("_id = " + id);
        if (result.size() == 0) {
            throw new FinderException(null, "مکان جغرافیایی", new String[] {"_id"}, new Object[]{id});
        }
        return result.get(0);
    }

    @Override
    public Long create(LocationRecord location) throws CreateException {
        ContentValues cv = new ContentValues();
        cv.put("LATITUDE", location.getLatitude());
        cv.put("LONGITUDE", location.getLongitude());
        cv.put("ACCURACY", location.getAccuracy());
        // GUID is always inserted as NULL, so the record's label is first stored only by a later
        // update.
        cv.put("GUID", (String) null);
        cv.put("FK_LKP_PROVIDER", location.getProviderType() == null ? null : location.getProviderType().getId());
        cv.put("FK_LKP_STATUS", location.getStatus() == null ? null : location.getStatus().getId());
        // The two timestamps come from separate clock reads, so on a new row they can differ by a
        // few milliseconds.
        cv.put("CHANGE_DATE", DateTimeUtils.getCurrentTimeMillis());
        cv.put("CREATE_DATE", DateTimeUtils.getCurrentTimeMillis());
        try {
            // insertRow returns the new row id, which is written back into the record so the
            // caller can later update or delete that row.
            long id = database.insertRow("TBL_DM_LOCATION", null, cv);
            location.setId(id);
            return id;
        } catch (DataBaseException e) {
            throw new CreateException(e, "مکان جغرافیایی", location);
        }
    }
}
