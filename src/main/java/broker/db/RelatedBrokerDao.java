/*
 * Stores the current user's related brokers in TBL_DM_RELATED_BROKER as CodeRef rows and reads
 * them back. Every query and write reads the user id from SessionManager at call time, so a user
 * must be signed in before any method runs. Writes go through toContentValues, which always sets
 * IS_DELETED to 0, while update soft-deletes rows by setting IS_DELETED to 1. findAll returns only
 * rows with IS_DELETED = 0, but getIdMap maps broker codes to row ids over deleted and undeleted
 * rows alike.
 */
package broker.db;

import app.base.DaoBase;
import app.base.SqliteAccessor;
import app.data3.BrokerColumns;
import app.data3.RecordDao;
import app.model2.CodeRef;
import app.util.SessionManager;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.LongSparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.ArrayList;
import java.util.List;

public class RelatedBrokerDao extends DaoBase implements RecordDao {

    public RelatedBrokerDao(SqliteAccessor accessor) {
        super(accessor);
    }

    /**
     * Maps CodeRef parentId to BROKER_CODE and code to NAME, and stamps the current user as
     * FK_USER. Because IS_DELETED is reset to 0 here, rewriting a row through updateList or
     * insertAll makes a soft-deleted broker visible to findAll again.
     */
    private ContentValues toContentValues(CodeRef recordBroker) {
        final Long userId = SessionManager.getInstance().getCurrentUser().getId();
        ContentValues contentValues = new ContentValues();
        contentValues.put("FK_USER", userId);
        contentValues.put("BROKER_CODE", recordBroker.getParentId());
        contentValues.put("NAME", recordBroker.getCode());
        contentValues.put("IS_DELETED", 0);
        return contentValues;
    }

    /**
     * Returns null, not an empty list, when the query finds no rows, so callers of findAll must
     * handle null. Each row becomes a CodeRef built from _id, BROKER_CODE and NAME in that order.
     */
    private List<CodeRef> queryBrokers(String where) {
        Cursor cursor = database.query2("TBL_DM_RELATED_BROKER", BrokerColumns.COLUMNS, where, null);
        List<CodeRef> list = null;
        if (cursor.getCount() > 0) {
            list = new ArrayList<>();
            while (cursor.moveToNext()) {
                list.add(new CodeRef(
                        cursor.getLong(cursor.getColumnIndex("_id")),
                        cursor.getLong(cursor.getColumnIndex("BROKER_CODE")),
                        cursor.getString(cursor.getColumnIndex("NAME"))
                ));
            }
        }
        cursor.close();
        return list;
    }

    @Override
    public void update(List<CodeRef> brokers) throws UpdateException {
        Long userId = SessionManager.getInstance().getCurrentUser().getId();
        // Marks every broker of the current user that is not in the given list as deleted
        String whereClause = "BROKER_CODE not in ( " + TextUtils.join(",", brokers) + " ) " +
                                "AND FK_USER = " + userId;

        // Only IS_DELETED is written, so matching rows keep their other columns and are not
        // removed from the table.
        ContentValues contentValues = new ContentValues();
        contentValues.put("IS_DELETED", 1);
        try {
            database.updateRows("TBL_DM_RELATED_BROKER", contentValues, whereClause, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "کارمندان مرتبط", null);
        }
    }

    @Nullable
    @Override
    public List<CodeRef> findAll() {
        final Long userId = SessionManager.getInstance().getCurrentUser().getId();
        String whereClause = "FK_USER = " + userId
                + " AND IS_DELETED = 0";
        return queryBrokers(whereClause);
    }

    @Override
        public void updateList( @NonNull List<CodeRef> records) throws UpdateException {
        // index counts the records already written. If the third update throws, index is 2 and the
        // exception names records.get(2), the record that failed.
        int index = 0;
        try {
            for (CodeRef record : records) {
                // Rows are matched only by their local _id, not by user or broker code, so each
                // record must carry the id of an existing row.
                String whereClause = "_id = " + record.getId();
                ContentValues contentValues = toContentValues(record);
                database.updateRows("TBL_DM_RELATED_BROKER", contentValues, whereClause, null);
                index++;
            }
        } catch (DataBaseException e) {
            throw new UpdateException(e, "کارمندان مرتبط", records.get(index));
        }
    }

    @Override
    public void insertAll(@NonNull List<CodeRef> records) throws CreateException {
        try {
            for (CodeRef record : records) {
                database.insertRow("TBL_DM_RELATED_BROKER", null, toContentValues(record));
            }
        } catch (DataBaseException e) {
            // The exception always names records.get(0), whichever insert failed.
            throw new CreateException(e, "کارمندان مرتبط", records.get(0));
        }
    }

    @Nullable
    @Override
    public LongSparseArray<Long> getIdMap() {
        Long userId = SessionManager.getInstance().getCurrentUser().getId();
        // The selection filters only by user, so soft-deleted rows are included. If two rows share
        // a BROKER_CODE, the row read later replaces the earlier one in the map. Like
        // queryBrokers, this returns null when there are no rows.
        String[] columns = {"BROKER_CODE", "_id"};
        String selection = "FK_USER = " + userId;
        Cursor cursor = database.query2("TBL_DM_RELATED_BROKER", columns, selection, null);
        LongSparseArray<Long> relatedBrokerIdMap = null;
        if (cursor.getCount() > 0) {
            relatedBrokerIdMap = new LongSparseArray<>();
            while (cursor.moveToNext()) {
                relatedBrokerIdMap.put(cursor.getLong(cursor.getColumnIndex("BROKER_CODE")),
                        cursor.getLong(cursor.getColumnIndex("_id")));
            }
        }
        cursor.close();
        return relatedBrokerIdMap;
    }
}
