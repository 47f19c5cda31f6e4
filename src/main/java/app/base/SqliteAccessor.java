/*
 * Wraps the SQLiteOpenHelper that the application object supplies and gives the DAOs one place to
 * query, insert, update, delete, run raw SQL and steer transactions. Each call asks the helper for
 * a readable or writable database at the moment of use rather than holding one. Only the bulk
 * insert methods keep a reference, in cachedDatabase, which close() also closes. SQLite failures
 * surface as DataBaseException, SqlExcecutionException or TransactionException, each with a string
 * resource naming the failed operation. A transaction needs beginTransaction2, then
 * markTransactionSuccessful, then endTransaction2, all on the same thread.
 */
package app.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sg.norsalor.R;
import com.sg.norsalor.common.DistributionApplication;
import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.dal.exception.SqlExcecutionException;
import com.sg.norsalor.dao.dal.exception.TransactionException;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * اين کلاس نقطه توليد پايگاه داده محلي مي باشد تمامي دسترسي به اطلاعات اين
 * پايگاه داده بايد از طريق اين کلاس اجرا گردد
 * </p>
 *
 */
public class SqliteAccessor {

    /**
     * Fetched from the application at construction and again by init(); after close() a later get
     * of the database through the helper opens it again.
     */
    private SQLiteOpenHelper helper;

    /**
     * Set only by insertRows and insertOrReplaceRows to the writable database they loop over;
     * close() closes it when set, and nothing clears it.
     */
    private SQLiteDatabase cachedDatabase;

    public SqliteAccessor() {
        this.helper = DistributionApplication.getInstance().getDatabaseHelper();
    }

    /**
     * SQLiteOpenHelper opens the database on the first call and hands back the open one after
     * that.
     */
    private SQLiteDatabase readableDatabase() {
        return this.helper.getReadableDatabase();
    }

    private SQLiteDatabase writableDatabase() {
        return this.helper.getWritableDatabase();
    }

    /**
     * Used by insertRows: insertOrThrow returns the new row id and throws SQLException on a
     * constraint or other failure, which becomes a DataBaseException so one bad row stops the
     * loop.
     */
    private long insertRowInternal(SQLiteDatabase db, String tableName, String nullColumnHack, ContentValues initialValues) throws DataBaseException {

        try {
            return db.insertOrThrow(tableName, nullColumnHack, initialValues);
        } catch (SQLException ex) {
            throw new DataBaseException(ex, R.string.error_creating_database_record);
        }
    }

    /**
     * CONFLICT_REPLACE removes any row that clashes on a unique or primary key and then inserts
     * the new one, so the returned row id can differ from the replaced row's.
     */
    private long insertOrReplaceInternal(SQLiteDatabase db, String tableName, ContentValues initialValues)
            throws DataBaseException {
        try {
            return db.insertWithOnConflict(tableName, null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (SQLException ex) {
            throw new DataBaseException(ex, R.string.error_inserting_or_updating_record);
        }
    }

    /**
     * بستن پایگاه داده
     */
    public void close() {
        // The helper is closed first, then the database kept by the bulk inserts.
        if (this.helper != null) {
            this.helper.close();
        }
        if (cachedDatabase != null) {
            cachedDatabase.close();
        }
    }

    /**
     * Must run between beginTransaction2 and endTransaction2 on the same thread; without it
     * endTransaction2 rolls back every change since the begin. Outside a transaction SQLite throws
     * IllegalStateException, caught here as a RuntimeException.
     */
    public void markTransactionSuccessful() throws TransactionException {
        try {
            writableDatabase().setTransactionSuccessful();
        } catch (RuntimeException ex) {
            throw new TransactionException(ex, R.string.error_mark_transaction_successful);
        }
    }

    /**
     * The deleted row count is dropped; a null whereClause deletes every row of the table.
     */
    public void deleteRows(String tableName,
                           String whereClause, String[] whereArgs) throws SqlExcecutionException {
        try {
            writableDatabase().delete(tableName, whereClause, whereArgs);
        } catch (SQLException ex) {
            throw new SqlExcecutionException(ex, R.string.error_delete_rows);
        }
    }

    /**
     * Commits when markTransactionSuccessful ran since beginTransaction2, otherwise rolls back;
     * SQLite failures here reach the caller unwrapped.
     */
    public void endTransaction2() {
        writableDatabase().endTransaction();
    }

    /**
     * Statements run one by one with no transaction of their own, so a failing statement stops the
     * list and leaves the earlier ones applied unless the caller opened a transaction.
     */
    public void executeAll(List<String> sqlStatementList) throws SqlExcecutionException {
        try {
            for (String sql : sqlStatementList) {
                this.executeSql(sql);
            }
        } catch (SQLException ex) {
            throw new SqlExcecutionException(ex, R.string.error_execute_sql_statements);
        }
    }

    public void execute(String sqlStatement)
            throws SqlExcecutionException {
        try {
            this.executeSql(sqlStatement);
        } catch (SQLException ex) {
            throw new SqlExcecutionException(ex, R.string.error_execute_sql_statements);
        }
    }

    public void executeSql(String sql) throws SqlExcecutionException {
        try {
            this.writableDatabase().execSQL(sql);
        } catch (SQLException ex) {
            throw new SqlExcecutionException(ex, R.string.error_execute_sql_statements);
        }
    }

    /**
     * Returns the new row id; nullColumnHack names a column set to NULL when initialValues is
     * empty, so the insert is still valid SQL.
     */
    public long insertRow(String tableName, String nullColumnHack, ContentValues initialValues) throws DataBaseException {
        try {
            return this.writableDatabase().insertOrThrow(tableName, nullColumnHack, initialValues);
        } catch (SQLException ex) {
            throw new DataBaseException(ex, R.string.error_creating_database_record);
        }
    }

    /**
     * Returns row ids in the order of valueList, one per entry; an empty list inserts nothing and
     * returns an empty list. With no transaction here, a failure midway throws and leaves the
     * earlier rows in place.
     */
    public List<Long> insertRows(String tableName, List<ContentValues> valueList) throws DataBaseException {
        List<Long> idList = new ArrayList<Long>();
        try {
            cachedDatabase = this.writableDatabase();
            for (ContentValues values : valueList) {
                idList.add(insertRowInternal(cachedDatabase, tableName, null, values));
            }
        } catch (SQLException ex) {
            throw new DataBaseException(ex, R.string.error_creating_database_record);
        }

        return idList;
    }

    /**
     * longForQuery returns the first column of the first row, so sql should select one numeric
     * value; a query with no rows throws from SQLite.
     */
    public long queryLong(String sql) {
        return DatabaseUtils.longForQuery(this.readableDatabase(), sql, null);
    }

    /**
     * The caller owns the returned cursor and must close it, as DaoBase.findIdBySrvPk does in a
     * finally block; selectionArgs bind to the ? marks in order.
     */
    public Cursor rawQuery2(String sql, String[] selectionArgs) {
        return this.readableDatabase().rawQuery(sql, selectionArgs);
    }

    public Cursor queryDistinct(boolean distinct, String tableName,
                                String[] columns, String selection, String[] selectionArgs,
                                String groupBy, String having, String orderBy, String limit) {

        return this.readableDatabase().query(distinct, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    /**
     * The first argument goes to queryNumEntries as a table name and the second as its WHERE
     * clause without the WHERE keyword, not as bound arguments; a null second argument counts
     * every row.
     */
    public long countEntries(String sql, String selectionArgs) {
        return DatabaseUtils.queryNumEntries(this.readableDatabase(), sql, selectionArgs);
    }

    public Cursor query2(String tableName, String[] columns, String selection, String[] selectionArgs) {

        return this.readableDatabase().query(tableName, columns, selection, selectionArgs, null, null, null);
    }

    /**
     * Starts an exclusive transaction on the writable database; each nested begin needs its own
     * endTransaction2.
     */
    public void beginTransaction2() {
        this.writableDatabase().beginTransaction();
    }

    /**
     * Returns the number of rows changed; zero when the where clause matches nothing, which is not
     * treated as an error.
     */
    public int updateRows(String tableName, ContentValues values, String whereClause, String[] whereArgs)
            throws DataBaseException {
        try {
            return this.writableDatabase().update(tableName, values, whereClause, whereArgs);
        } catch (SQLException ex) {
            throw new DataBaseException(ex, R.string.error_updating_table);
        }
    }

    public long insertOrReplaceRow(String tableName, String nullColumnHack, ContentValues initialValues)
            throws DataBaseException {
        try {
            return this.writableDatabase().insertWithOnConflict(tableName, nullColumnHack, initialValues,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (SQLException ex) {
            throw new DataBaseException(ex, R.string.error_inserting_or_updating_record);
        }
    }

    /**
     * Like insertRows, but each row replaces any row it clashes with on a unique key; ids come
     * back in list order.
     */
    public List<Long> insertOrReplaceRows(String tableName, List<ContentValues> valueList) throws DataBaseException {
        List<Long> idList = new ArrayList<Long>();
        try {
            cachedDatabase = this.writableDatabase();
            for (ContentValues values : valueList) {
                idList.add(insertOrReplaceInternal(cachedDatabase, tableName, values));
            }
        } catch (SQLException ex) {
            throw new DataBaseException(ex, R.string.error_inserting_or_updating_record);
        }

        return idList;
    }

    /**
     * Takes the application's open helper again (the constructor's work), for callers that
     * reopen the database after it was closed, as the backup does.
     */
    public void init() {
        this.helper = DistributionApplication.getInstance().getDatabaseHelper();
    }

    // The DAOs call the accessor under SQLiteDatabase's names as well; these take them to the
    // methods above.

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return rawQuery2(sql, selectionArgs);
    }

    public Cursor query(String tableName, String[] columns, String selection, String[] selectionArgs) {
        return query2(tableName, columns, selection, selectionArgs);
    }

    public long insert(String tableName, String nullColumnHack, ContentValues initialValues) throws DataBaseException {
        return insertRow(tableName, nullColumnHack, initialValues);
    }

    public long insertRow2(String tableName, String nullColumnHack, ContentValues initialValues) throws DataBaseException {
        return insertRow(tableName, nullColumnHack, initialValues);
    }

    public long insertEntry(String tableName, String nullColumnHack, ContentValues initialValues) throws DataBaseException {
        return insertRow(tableName, nullColumnHack, initialValues);
    }

    public List<Long> insertAll(String tableName, List<ContentValues> valueList) throws DataBaseException {
        return insertRows(tableName, valueList);
    }

    public List<Long> bulkInsert(String tableName, List<ContentValues> valueList) throws DataBaseException {
        return insertRows(tableName, valueList);
    }

    public int update(String tableName, ContentValues values, String whereClause, String[] whereArgs) throws DataBaseException {
        return updateRows(tableName, values, whereClause, whereArgs);
    }

    public int updateRows2(String tableName, ContentValues values, String whereClause, String[] whereArgs) throws DataBaseException {
        return updateRows(tableName, values, whereClause, whereArgs);
    }

    public int updateEntry(String tableName, ContentValues values, String whereClause, String[] whereArgs) throws DataBaseException {
        return updateRows(tableName, values, whereClause, whereArgs);
    }

    public void delete(String tableName, String whereClause, String[] whereArgs) throws SqlExcecutionException {
        deleteRows(tableName, whereClause, whereArgs);
    }

    public void deleteRows2(String tableName, String whereClause, String[] whereArgs) throws SqlExcecutionException {
        deleteRows(tableName, whereClause, whereArgs);
    }

    public void execSQL(String sql) throws SqlExcecutionException {
        executeSql(sql);
    }

    public void execSql(String sql) throws SqlExcecutionException {
        executeSql(sql);
    }

    public void executeBatch(List<String> sqlStatementList) throws SqlExcecutionException {
        executeAll(sqlStatementList);
    }

    public void execBatch(List<String> sqlStatementList) throws SqlExcecutionException {
        executeAll(sqlStatementList);
    }

    public void execSqlBatch(List<String> sqlStatementList) throws SqlExcecutionException {
        executeAll(sqlStatementList);
    }
}
