/*
 * Records which API operations were synced for which keys in TBL_GN_SYNC and lists those records
 * by operation and key. The finders build a WHERE fragment and pass it to readSyncs, which maps
 * each row to a LinkedNode. create inserts one row and delete removes one row by id.
 */
package app.sync5;

import app.base.DaoBase;
import app.base.SqliteAccessor;
import app.model2.LinkedNode;
import app.network.ApiRequest.ApiOperation;
import app.usersync.UserSlofColumns;
import app.usersync.UserSlofDao;

import android.content.ContentValues;
import android.database.Cursor;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.RemoveException;

import java.util.ArrayList;
import java.util.List;

public class SyncDao extends DaoBase implements UserSlofDao {

    public SyncDao(SqliteAccessor accessor) {
        super(accessor);
    }

    /**
     * Maps FK_USR to srvPk, FK_USRSLOF to parentId, FK_SLOF to sortOrder, API_NAME to payload and
     * SYNC_DATE to level; create writes the same pairs back.
     */
    private List<LinkedNode> readSyncs(String whereClause) {
        List<LinkedNode> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_GN_SYNC", UserSlofColumns.COLUMNS, whereClause, null);
            while (cursor.moveToNext()) {
                LinkedNode entry = new LinkedNode();
                result.add(entry);

                entry.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                entry.setSrvPk(cursor.getLong(cursor.getColumnIndex("FK_USR")));
                entry.setParentId(cursor.getLong(cursor.getColumnIndex("FK_USRSLOF")));
                entry.setSortOrder(cursor.getLong(cursor.getColumnIndex("FK_SLOF")));

                // valueOf turns the stored name back into an ApiOperation and throws
                // IllegalArgumentException for a name the enum lacks; the finally block still
                // closes the cursor.
                entry.setPayload(ApiOperation.valueOf(cursor.getString(cursor.getColumnIndex("API_NAME"))));
                entry.setLevel(cursor.getLong(cursor.getColumnIndex("SYNC_DATE")));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public void create(LinkedNode entry) throws CreateException {
        ContentValues cv = new ContentValues();
        cv.put("FK_USR", entry.getSrvPk());
        cv.put("FK_USRSLOF", entry.getParentId());
        cv.put("FK_SLOF", entry.getSortOrder());
        cv.put("API_NAME", entry.getPayload().toString());
        cv.put("SYNC_DATE", entry.getLevel());
        try {
            database.insertRow("TBL_GN_SYNC", null, cv);
        } catch (DataBaseException e) {
            throw new CreateException(e, "سینک", entry);
        }
    }

    @Override
    public List<LinkedNode> findAll(ApiOperation operation) {
        // The operation's string form is quoted into the filter, and every row stored under that
        // name is returned.
        return readSyncs("API_NAME = '" + operation.toString() + "'");
    }

    @Override
    public List<LinkedNode> findByUser(ApiOperation operation, Long customerId) {
        // Filters on FK_SLOF, the column mapped to sortOrder. With customerId 7 the filter ends
        // "and FK_SLOF = 7"; a null id gives "= null", which matches no row.
        return readSyncs("API_NAME = '" + operation.toString() + "' and "
                + "FK_SLOF = " + customerId);
    }

    @Override
    public List<LinkedNode> findBySlof(ApiOperation operation, Long slofId) {
        // Same pattern on FK_USRSLOF, the column mapped to parentId.
        return readSyncs("API_NAME = '" + operation.toString() + "' and "
                + "FK_USRSLOF = " + slofId);
    }

    @Override
    public void delete(Long id) throws RemoveException {
        String whereClause = "_id = " + id;
        try {
            database.deleteRows("TBL_GN_SYNC", whereClause, null);
        } catch (DataBaseException e) {
            throw new RemoveException(e, "سینک", new String[] {"_id"}, new Object[]{id});
        }
    }
}
