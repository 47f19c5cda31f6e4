package app.base;

import android.database.Cursor;

/**
 * Common base for DAOs, which keeps the shared accessor for all database access.
 */
public abstract class DaoBase {

    protected SqliteAccessor database;

    public DaoBase(SqliteAccessor accessor) {
        this.database = accessor;
    }

    /**
     * Maps a server key to the local _id of the row of the given table that has that SRV_PK; null
     * when no row matches.
     */
    protected Long findIdBySrvPk(String table, Long srvPk) {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery2("select _id from " + table + " where SRV_PK = ?",
                    new String[]{String.valueOf(srvPk)});
            if (cursor.moveToNext()) {
                return cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
