/*
 * Stores and reads main broker records in TBL_DM_MAIN_BROKER and their tour links in
 * TBL_DM_MAIN_BROKER_TOUR_INF, using the inherited database accessor. toContentValues maps a
 * record to columns for create and update, and cursorToBrokers maps rows back for every lookup.
 * Lookups concatenate the id into the SQL text and close the cursor in a finally block. Write
 * failures come back as the matching create, update or remove exception.
 */
package dao.broker.sql;

import db.schema.MainBrokerDao;

import app.util.DateTimeUtils;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;
import com.sg.norsalor.data.MainBrokerData;

import java.util.ArrayList;
import java.util.List;

import app.base.DaoBase;
import app.base.SqliteAccessor;
import db.schema.MainBrokerColumns;

/**
 * {@code MainBrokerSqlDao} class is used to access database.
 */
public class MainBrokerSqlDao extends DaoBase implements MainBrokerDao {

    /**
     * Creates an instance.
     *
     * @param databaseAccessor
     *         object that will be used to access db.
     */
    public MainBrokerSqlDao(SqliteAccessor databaseAccessor) {
        super(databaseAccessor);
    }

    /**
     * The local _id is not written, so an insert lets the database assign it and an update leaves
     * it unchanged. Each of the four flags is stored as 1 or 0. CHANGE_DATE is restamped with the
     * current time on every call, so each update refreshes it.
     */
    private ContentValues toContentValues(MainBrokerData mainBrokerData) {
        ContentValues values = new ContentValues();
        values.put("SRV_PK", mainBrokerData.getSrvPk());
        values.put("NAME", mainBrokerData.getName());
        values.put("CODE", mainBrokerData.getCode());
        values.put("IS_DISTRIBUTION_AGENT",
                (mainBrokerData.getIsDistributionAgent() ? 1 : 0));
        values.put("IS_HOT_SELLER", (mainBrokerData.getIsHotSeller() ? 1 : 0));
        values.put("IS_COLLECTOR", (mainBrokerData.getIsCollector() ? 1 : 0));
        values.put("IS_VISITOR", (mainBrokerData.getIsVisitor() ? 1 : 0));
        long date = DateTimeUtils.getCurrentTimeMillis();
        values.put("CHANGE_DATE", date);
        return values;
    }

    /**
     * Reads rows from the cursor's current position with moveToNext. An empty cursor yields an
     * empty list, never null. Only a stored 1 becomes true, so a flag value such as 2 reads back
     * as false.
     */
    private List<MainBrokerData> cursorToBrokers(Cursor cursor) {
        List<MainBrokerData> mbs = new ArrayList<>();
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                MainBrokerData mb = new MainBrokerData();
                mb.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                mb.setSrvPk(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                mb.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                mb.setCode(cursor.getString(cursor.getColumnIndex("CODE")));
                mb.setIsDistributionAgent(cursor.getInt(cursor.getColumnIndex("IS_DISTRIBUTION_AGENT")) == 1);
                mb.setIsHotSeller(cursor.getInt(cursor.getColumnIndex("IS_HOT_SELLER")) == 1);
                mb.setIsCollector(cursor.getInt(cursor.getColumnIndex("IS_COLLECTOR")) == 1);
                mb.setIsVisitor(cursor.getInt(cursor.getColumnIndex("IS_VISITOR")) == 1);
                mbs.add(mb);
            }
        }
        return mbs;
    }

    @Override
    public List<MainBrokerData> findAllByTour(Long tourId) {
        List<MainBrokerData> list = new ArrayList<MainBrokerData>();
        // mb.* returns only the broker columns, with the link table used just to filter by tour. A
        // null tourId is formatted as the text null, and since "FK_TOUR = null" is never true the
        // result is an empty list.
        String sql = String.format("select mb.* from TBL_DM_MAIN_BROKER mb  join TBL_DM_MAIN_BROKER_TOUR_INF mbti on (mb._id = mbti.FK_MAIN_BROKER) where mbti.FK_TOUR = %s",
                tourId);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(sql, null);
            list = cursorToBrokers(cursor);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    @Override
    public Long create(@NonNull MainBrokerData mainBrokerData) throws CreateException {
        ContentValues values;
        values = toContentValues(mainBrokerData);
        long id;
        try {
            // The id from insertRow is written back into the passed object, so the caller's
            // instance now carries its local id.
            id = database.insertRow("TBL_DM_MAIN_BROKER", null, values);
            mainBrokerData.setId(id);
            return id;
        } catch (DataBaseException e) {
            throw new CreateException(e, "کارمند اصلی", mainBrokerData);
        }

    }

    /**
     * Removes the tour's existing links, then links each given broker to the tour.
     */
    @Override
    public void replaceAllForTour(List<MainBrokerData> list, @NonNull Long tourId) throws CreateException, RemoveException {
        // All existing links for the tour are deleted first, so the tour ends with exactly the
        // listed brokers. An empty list just clears the links.
        String sql = String.format(" delete from TBL_DM_MAIN_BROKER_TOUR_INF where FK_TOUR = %s", tourId);
        try {
            database.executeSql(sql);
        } catch (DataBaseException e) {
            throw new RemoveException(e, "ارتباط کارمند اصلی با تور", new String[]{"FK_TOUR"},
                    new Object[]{tourId});
        }
        // Each link uses the broker's local id from getId, not SRV_PK, so the brokers must already
        // be stored. A failed insert throws mid-loop. Within this method, the deletion and any
        // earlier inserts are not undone.
        for (MainBrokerData mainBrokerData : list) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("FK_MAIN_BROKER", mainBrokerData.getId());
            contentValues.put("FK_TOUR", tourId);
            try {
                database.insertRow("TBL_DM_MAIN_BROKER_TOUR_INF", null, contentValues);
            } catch (DataBaseException e) {
                throw new CreateException(e, "ارتباط کارمند اصلی با تور", mainBrokerData);
            }
        }
    }

    @Nullable
    @Override
    public MainBrokerData findById(@NonNull Long mainBrokerId) {
        List<MainBrokerData> billables = new ArrayList<>();
        Cursor cursor = null;
        try {
            String selection = "_id = " + mainBrokerId;
            cursor = database.query2("TBL_DM_MAIN_BROKER", MainBrokerColumns.BROKER_PROJECTION, selection, null);
            billables = cursorToBrokers(cursor);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Returns the first row found, or null when no row has that _id.
        return billables.isEmpty() ? null : billables.get(0);
    }

    @Override
    public void update(@NonNull MainBrokerData broker) throws UpdateException {
        // Targets the row matched by the local _id, so the broker must carry the id set by create
        // or by one of the finds.
        String selection = "_id = " + broker.getId();
        ContentValues values = toContentValues(broker);
        try {
            database.updateRows("TBL_DM_MAIN_BROKER", values, selection, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "کارمند اصلی", broker);
        }

    }

    @Override
    @Nullable
    public MainBrokerData findByServerId(@NonNull Long serverId) {
        List<MainBrokerData> billables = new ArrayList<>();
        Cursor cursor = null;
        try {
            String selection = "SRV_PK = " + serverId;
            cursor = database.query2("TBL_DM_MAIN_BROKER", MainBrokerColumns.BROKER_PROJECTION, selection, null);
            billables = cursorToBrokers(cursor);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // This code does not enforce that SRV_PK is unique. If several rows match, the first in
        // cursor order is returned; if none match, the result is null.
        return billables.isEmpty() ? null : billables.get(0);
    }
}
