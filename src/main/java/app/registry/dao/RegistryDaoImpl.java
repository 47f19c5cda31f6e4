/*
 * Stores named settings in two tables: a node table with one row per setting name, and a value
 * table whose rows point at a node and optionally a user, where a null user marks the shared
 * value. Every public method first turns the name into a node id through findNodeId, then reads,
 * inserts, updates or deletes value rows filtered by that id and the user column. Lookups turn a
 * missing name into a null result. Removals wrap a missing name or a database failure in
 * RemoveException. Adding creates the node row on first use.
 */
package app.registry.dao;

import app.base.DaoBase;
import app.base.SqliteAccessor;
import data.dao.LookupColumns;
import data.dao.RecordDao;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.Nullable;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;

public class RegistryDaoImpl extends DaoBase implements RecordDao {

    public RegistryDaoImpl(SqliteAccessor database) {
        super(database);
    }

    /**
     * Matches the name through a bound argument; String.valueOf turns a null name into the text
     * "null", so null is looked up as that literal rather than failing here. The cursor is closed
     * in the finally block on both the found and the not-found path.
     */
    private Long findNodeId(String name) throws FinderException {
        // The name is bound as an argument so quotes in it cannot change the query
        String where = "NAME = ?";
        Cursor c = null;
        Long id = 0L;
        try {
            c = database.query2(
                    "TBL_DM_REGISTRY_NODE", LookupColumns.nameColumns, where, new String[] {String.valueOf(name)});
            // Callers depend on this exception to detect an unknown name, and addEntryWithId uses
            // it to decide when to create the node row.
            if (c.getCount() == 0)
                throw new FinderException(
                        null,
                        "عنوان تنظیمات",
                        new String[] {"NAME"},
                        new Object[] {name});

            // If several nodes share the name, the id of the last row returned wins.
            while (c.moveToNext()) {
                id = c.getLong(c.getColumnIndex("_id"));
            }
            return id;
        } finally {
            if(c != null)
                c.close();
        }
    }

    @Override
    public void removeEntry(String keyName, Long userId) throws RemoveException {
        try {
            Long nodeId = findNodeId(keyName);
            String where = "FK_REGN = " + nodeId + " and FK_USR=" + userId;

            // Only the value rows are deleted; the node row for the name stays, so a later add
            // reuses it.
            database.deleteRows( "TBL_DM_REGISTRY_VALUE", where, null);
        } catch (FinderException ignore) {
            throw new RemoveException(ignore, "مقدار تنظیمات", new String[] {"NAME"}, new Object[] { keyName});
        } catch (DataBaseException e)  {
            throw new RemoveException(e, "مقدار تنظیمات", new String[] {"NAME", "FK_USR"}, new Object[] { keyName, String.valueOf(userId)});
        }
    }

    @Override
    public Long addEntryWithId(String key, String value, Long user) throws CreateException {
        Long nodeId;
        try {
            // An unknown key is not an error here: a node row is inserted and its new row id is
            // used as the node id.
            nodeId = findNodeId(key);
        } catch (FinderException ignore) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("NAME", key);
            try {
                nodeId = database.insertRow("TBL_DM_REGISTRY_NODE", null, contentValues);
            } catch (DataBaseException e)  {
                throw new CreateException(e, "مقدار تنظیمات", new String[] {"NAME", "VALUE", "FK_USR"},
                        new Object[] { key, value, user});
            }
        }
        // A null value only ensures the node exists and returns null; otherwise the value row's
        // new id is returned, and a null user stores it as the shared value.
        if(value != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("FK_REGN", nodeId);
            contentValues.put("VALUE", value);
            contentValues.put("FK_USR", user);
            try {
                return database.insertRow("TBL_DM_REGISTRY_VALUE", null, contentValues);
            } catch (DataBaseException e)  {
                throw new CreateException(e, "مقدار تنظیمات", new String[] {"NAME", "VALUE", "FK_USR"},
                        new Object[] { key, value, user});
            }
        }
        return null;
    }

    @Override
    public void removeByName(String name) throws RemoveException {
        try {
            Long nodeId = findNodeId(name);
            // Deletes the values of every user and the shared value for this name.
            String where = "FK_REGN = " + nodeId;
            database.deleteRows( "TBL_DM_REGISTRY_VALUE", where, null);
        } catch (FinderException ignore) {
            throw new RemoveException(ignore, "مقدار تنظیمات", new String[] {"NAME"}, new Object[] { name});
        } catch (DataBaseException e)  {
            throw new RemoveException(e, "مقدار تنظیمات", new String[] {"NAME"}, new Object[] { name});
        }
    }

    @Override
    public Long addEntry(String key, String value) throws CreateException {
        // Passing a null user stores the entry as the shared value.
        return addEntryWithId(key, value, null);
    }

    @Override
    public String findValue(String name) {
        Cursor c = null;
        String value = null;
        try {
            // Only the shared row is read; an unknown name skips the query, leaves the cursor null
            // and returns null, and with several matching rows the last one wins.
            String where = "FK_REGN=" + findNodeId(name) + " and FK_USR is null";
            c = database.query2(
                    "TBL_DM_REGISTRY_VALUE", LookupColumns.valueColumns, where, null);

            while (c.moveToNext()) {
                value = c.getString(c.getColumnIndex("VALUE"));
            }
        } catch(FinderException ignore){
        }
        finally {
            if (c != null)
                c.close();
        }
        return value;
    }

    @Override
    public void updateName(String name, String value) throws UpdateException {
        try {
            // Updates every value row of the node, for all users and the shared one alike; if no
            // value row exists, nothing is inserted.
            String nameWhere = "FK_REGN=" + findNodeId(name);

            ContentValues contentValues = new ContentValues();
            contentValues.put("VALUE", value);
            database.updateRows("TBL_DM_REGISTRY_VALUE", contentValues, nameWhere, null);
        } catch (DataBaseException e)  {
            throw new UpdateException(e, "مقدار تنظیمات", new String[] {"NAME", "VALUE"},
                    new Object[] { name, value});
        }
    }

    @Nullable
    @Override
    public String findValueById(String name, Long userId) {
        String value = null;
        Cursor c = null;
        try {
            Long nodeId = findNodeId(name);
            String where = "FK_REGN=" + nodeId + " and FK_USR=" + userId;
            c = database.query2(
                    "TBL_DM_REGISTRY_VALUE", LookupColumns.valueColumns, where, null);
            // No value for this user: fall back to the shared value
            if(0 == c.getCount()) {
                // The empty first cursor is closed before c is reassigned, because the finally
                // block can only close the cursor c holds at the end.
                c.close();
                where = "FK_REGN=" + nodeId + " and FK_USR is null";
                c = database.query2(
                        "TBL_DM_REGISTRY_VALUE", LookupColumns.valueColumns, where, null);
            }

            while (c.moveToNext()) {
                value = c.getString(c.getColumnIndex("VALUE"));
            }
        } catch(FinderException ignore){
        }
        finally {
            if (c != null)
                c.close();
        }
        return value;
    }

    @Override
    public void updateValueById(String name, String value, Long userId) throws UpdateException {
        try {
            String nameWhere = "FK_REGN=" + findNodeId(name) + " and ";
            // A null user id becomes "is null", since "= null" never matches in SQL; either way
            // only existing rows change and none are inserted.
            if(null == userId) {
                nameWhere = nameWhere + "FK_USR is null";
            } else {
                nameWhere = nameWhere + "FK_USR = " + userId;
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put("VALUE", value);
            database.updateRows("TBL_DM_REGISTRY_VALUE", contentValues, nameWhere, null);
        } catch (DataBaseException e)  {
            throw new UpdateException(e, "مقدار تنظیمات", new String[] {"NAME", "VALUE", "FK_USR"},
                    new Object[] { name, value, userId});
        }
    }

}
