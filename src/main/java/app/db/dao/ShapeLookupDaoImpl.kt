/*
 * Implements PhysicalShapeDao on a Room database for the TBL_DM_PHYSICAL_SHAPE_LOOKUP table,
 * mapping cursor rows by hand into PhysicalShapeLookupEntity or PhysicalShapeLookupData. Writes go
 * through an upsert adapter built in init or through shared prepared statements, each wrapped in
 * begin, setTransactionSuccessful and end, so an exception rolls the whole batch back. Blocking
 * reads run on the caller's thread after asserting that no suspending transaction is open. Suspend
 * reads hand a Callable to CoroutinesRoom.execute with a cancellation signal. Every acquired
 * statement and cursor is released in a finally block, so pooled statements are returned even when
 * mapping throws.
 */
package app.db.dao

import android.database.Cursor
import android.os.CancellationSignal
import androidx.room.CoroutinesRoom
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.EntityUpsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.appendPlaceholders
import androidx.room.util.createCancellationSignal
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.newStringBuilder
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import app.entity.PhysicalShapeLookupEntity
import app.model4.PhysicalShapeLookupData
import java.util.concurrent.Callable

@Suppress("UNCHECKED_CAST")
class ShapeLookupDaoImpl(
    private val __db: RoomDatabase,
) : PhysicalShapeDao {
    /**
     * Pairs an insert adapter with an update adapter keyed on _id; Room's upsertion adapter tries
     * the insert first and runs the update when the insert hits a unique-key conflict.
     */
    private val __upsertAdapterOfPhysicalShapeLookupEntity: EntityUpsertionAdapter<PhysicalShapeLookupEntity>

    init {
        this.__upsertAdapterOfPhysicalShapeLookupEntity = EntityUpsertionAdapter<PhysicalShapeLookupEntity>(object : EntityInsertionAdapter<PhysicalShapeLookupEntity>(__db) {
            // nullif(?, 0) binds an id of 0 as NULL, so SQLite assigns a fresh rowid; a nonzero id
            // such as 7 is inserted as given and falls back to the update if row 7 already exists.
            protected override fun createQuery(): String = "INSERT INTO `TBL_DM_PHYSICAL_SHAPE_LOOKUP` (`_id`,`CODE`,`VALUE`,`IS_DELETED`) VALUES (nullif(?, 0),?,?,?)"

            protected override fun bind(statement: SupportSQLiteStatement, entity: PhysicalShapeLookupEntity) {
                statement.bindLong(1, entity.id)
                // SQLite binding takes only Long, so the Int code is widened.
                statement.bindLong(2, entity.code.toLong())
                if (entity.value == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindString(3, entity.value)
                }
                // The Boolean is stored as integer 1 or 0, which the readers below turn back into
                // a Boolean with != 0.
                val _tmp: Int = if (entity.isDeleted) 1 else 0
                statement.bindLong(4, _tmp.toLong())
            }
        }, object : EntityDeletionOrUpdateAdapter<PhysicalShapeLookupEntity>(__db) {
            // Every column is rewritten, including _id, and the fifth placeholder binds the same
            // id into WHERE, so the row keeps its key.
            protected override fun createQuery(): String = "UPDATE `TBL_DM_PHYSICAL_SHAPE_LOOKUP` SET `_id` = ?,`CODE` = ?,`VALUE` = ?,`IS_DELETED` = ? WHERE `_id` = ?"

            protected override fun bind(statement: SupportSQLiteStatement, entity: PhysicalShapeLookupEntity) {
                statement.bindLong(1, entity.id)
                statement.bindLong(2, entity.code.toLong())
                if (entity.value == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindString(3, entity.value)
                }
                val _tmp: Int = if (entity.isDeleted) 1 else 0
                statement.bindLong(4, _tmp.toLong())
                statement.bindLong(5, entity.id)
            }
        })
    }


    override fun upsertPhysicalShapes(physicalShapeLookupList: List<PhysicalShapeLookupEntity>): List<Long>  {
        // Throws if called from inside a suspending Room transaction, where this blocking call
        // could deadlock the transaction thread.
        __db.assertNotSuspendingTransaction()
        __db.beginTransaction()
        try {
            // The whole list is written inside one transaction, so a failure on any element leaves
            // none of them committed.
            val _result: List<Long> = __upsertAdapterOfPhysicalShapeLookupEntity.upsertAndReturnIdsList(physicalShapeLookupList)
            __db.setTransactionSuccessful()
            return _result
        } finally {
            __db.endTransaction()
        }
    }
    override fun upsertSuppliers(supplierList: List<PhysicalShapeLookupEntity>): List<Long>  {
        __db.beginTransaction()
        try {
            // Runs the interface's own implementation inside a transaction, so all of its writes
            // commit or roll back together.
            val _result: List<Long> = super.upsertSuppliers(supplierList)
            __db.setTransactionSuccessful()
            return _result
        } finally {
            __db.endTransaction()
        }
    }
    /**
     * Shared statement that is compiled once and handed out with acquire/release; it deletes every
     * row because it has no WHERE clause.
     */
    private val __preparedStmtOfClear: SharedSQLiteStatement = object : SharedSQLiteStatement(__db) {
        override fun createQuery(): String = "delete from TBL_DM_PHYSICAL_SHAPE_LOOKUP"
    }
    /**
     * Flags every row as deleted rather than removing it; getLookupItems then hides them all until
     * rows are upserted again with isDeleted false.
     */
    private val __preparedStmtOfSoftDelete: SharedSQLiteStatement = object : SharedSQLiteStatement(__db) {
        override fun createQuery(): String = "UPDATE TBL_DM_PHYSICAL_SHAPE_LOOKUP SET IS_DELETED = 1"
    }
    override fun markAllDeleted(): Unit  {
        __db.assertNotSuspendingTransaction()
        // The statement is acquired before the transaction starts and released in the outer
        // finally, so it returns to the shared pool even if beginTransaction or the update throws.
        val _stmt: SupportSQLiteStatement = __preparedStmtOfSoftDelete.acquire()
        try {
            __db.beginTransaction()
            try {
                _stmt.executeUpdateDelete()
                __db.setTransactionSuccessful()
            } finally {
                __db.endTransaction()
            }
        } finally {
            __preparedStmtOfSoftDelete.release(_stmt)
        }
    }

    /**
     * Returns only rows whose IS_DELETED is 0, projected to id, code and value.
     */
    override suspend fun getLookupItems(): List<PhysicalShapeLookupData>  {
        val _sql: String = "SELECT _id as id, CODE as code, VALUE as value FROM TBL_DM_PHYSICAL_SHAPE_LOOKUP WHERE IS_DELETED = 0"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        val _cancellationSignal: CancellationSignal? = createCancellationSignal()
        // Passing false means no transaction is opened; the cancellation signal lets a cancelled
        // coroutine abort the running query.
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<List<PhysicalShapeLookupData>> {
            override fun call(): List<PhysicalShapeLookupData> {
                // Columns are read by position, 0 to 2, following the SELECT order, so reordering
                // the projection requires changing these indexes.
                val _cursor: Cursor = query(__db, _statement, false, null)
                try {
                    // The list is pre-sized to the row count the cursor reports.
                    val _result: MutableList<PhysicalShapeLookupData> = ArrayList<PhysicalShapeLookupData>(_cursor.count)
                    while (_cursor.moveToNext()) {
                        val _item: PhysicalShapeLookupData
                        val _tmpId: Long?
                        if (_cursor.isNull(0)) {
                            _tmpId = null
                        } else {
                            _tmpId = _cursor.getLong(0)
                        }
                        val _tmpCode: Int
                        _tmpCode = _cursor.getInt(1)
                        val _tmpValue: String?
                        if (_cursor.isNull(2)) {
                            _tmpValue = null
                        } else {
                            _tmpValue = _cursor.getString(2)
                        }
                        _item = PhysicalShapeLookupData(_tmpId, _tmpCode, _tmpValue)
                        _result.add(_item)
                    }
                    return _result
                } finally {
                    _cursor.close()
                    _statement.release()
                }
            }
        })
    }

    /**
     * There is no IS_DELETED filter, so soft-deleted rows are returned too; the result is null
     * when no row has this id.
     */
    override suspend fun getById(id: Long): PhysicalShapeLookupEntity?  {
        val _sql: String = "SELECT * FROM TBL_DM_PHYSICAL_SHAPE_LOOKUP WHERE _id = ?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, id)
        val _cancellationSignal: CancellationSignal? = createCancellationSignal()
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<PhysicalShapeLookupEntity?> {
            override fun call(): PhysicalShapeLookupEntity? {
                val _cursor: Cursor = query(__db, _statement, false, null)
                try {
                    // Indexes are resolved by name because SELECT * yields columns in table order;
                    // a missing column throws instead of reading the wrong field.
                    val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "_id")
                    val _cursorIndexOfCode: Int = getColumnIndexOrThrow(_cursor, "CODE")
                    val _cursorIndexOfValue: Int = getColumnIndexOrThrow(_cursor, "VALUE")
                    val _cursorIndexOfIsDeleted: Int = getColumnIndexOrThrow(_cursor, "IS_DELETED")
                    val _result: PhysicalShapeLookupEntity?
                    if (_cursor.moveToFirst()) {
                        val _tmpId: Long
                        _tmpId = _cursor.getLong(_cursorIndexOfId)
                        val _tmpCode: Int
                        _tmpCode = _cursor.getInt(_cursorIndexOfCode)
                        val _tmpValue: String?
                        if (_cursor.isNull(_cursorIndexOfValue)) {
                            _tmpValue = null
                        } else {
                            _tmpValue = _cursor.getString(_cursorIndexOfValue)
                        }
                        val _tmpIsDeleted: Boolean
                        val _tmp: Int
                        _tmp = _cursor.getInt(_cursorIndexOfIsDeleted)
                        _tmpIsDeleted = _tmp != 0
                        _result = PhysicalShapeLookupEntity(_tmpId, _tmpCode, _tmpValue, _tmpIsDeleted)
                    } else {
                        _result = null
                    }
                    return _result
                } finally {
                    _cursor.close()
                    _statement.release()
                }
            }
        })
    }

    /**
     * Builds one placeholder per code, for example codes [3, 5, 3] give "IN (?,?,?)" bound to 3, 5
     * and 3. Codes with no row are absent from the returned map.
     */
    override fun getIdsByCodes(codes: List<Int>): Map<Int, Long>  {
        val _stringBuilder: StringBuilder = newStringBuilder()
        _stringBuilder.append("SELECT _id, CODE FROM TBL_DM_PHYSICAL_SHAPE_LOOKUP WHERE CODE IN (")
        val _inputSize: Int = codes.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        val _argCount: Int = 0 + _inputSize
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, _argCount)
        var _argIndex: Int = 1
        for (item: Int in codes) {
            _statement.bindLong(_argIndex, item.toLong())
            _argIndex++
        }
        // The check runs after binding but before the blocking query.
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
            val _cursorIndexOfCODE: Int = getColumnIndexOrThrow(_cursor, "CODE")
            val _cursorIndexOf_ID: Int = getColumnIndexOrThrow(_cursor, "_id")
            val _result: MutableMap<Int, Long> = mutableMapOf<Int, Long>()
            while (_cursor.moveToNext()) {
                val _key: Int
                _key = _cursor.getInt(_cursorIndexOfCODE)
                val _value: Long
                if (_cursor.isNull(_cursorIndexOf_ID)) {
                    // A NULL _id throws IllegalStateException, because the map's value type is
                    // non-null Long.
                    error("The column(s) of the map value object of type '[@androidx.room.MapColumn] Long' are NULL but the map's value type argument expect it to be NON-NULL")
                }
                _value = _cursor.getLong(_cursorIndexOf_ID)
                // When several rows share a code, the first row the cursor returns wins and later
                // ones are skipped.
                if (!_result.containsKey(_key)) {
                    _result.put(_key, _value)
                }
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Returns every row, including soft-deleted ones, mapped with the same by-name column lookup
     * as getById.
     */
    override fun getAll(): List<PhysicalShapeLookupEntity>  {
        val _sql: String = "SELECT * FROM TBL_DM_PHYSICAL_SHAPE_LOOKUP"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
            val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "_id")
            val _cursorIndexOfCode: Int = getColumnIndexOrThrow(_cursor, "CODE")
            val _cursorIndexOfValue: Int = getColumnIndexOrThrow(_cursor, "VALUE")
            val _cursorIndexOfIsDeleted: Int = getColumnIndexOrThrow(_cursor, "IS_DELETED")
            val _result: MutableList<PhysicalShapeLookupEntity> = ArrayList<PhysicalShapeLookupEntity>(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item: PhysicalShapeLookupEntity
                val _tmpId: Long
                _tmpId = _cursor.getLong(_cursorIndexOfId)
                val _tmpCode: Int
                _tmpCode = _cursor.getInt(_cursorIndexOfCode)
                val _tmpValue: String?
                if (_cursor.isNull(_cursorIndexOfValue)) {
                    _tmpValue = null
                } else {
                    _tmpValue = _cursor.getString(_cursorIndexOfValue)
                }
                val _tmpIsDeleted: Boolean
                val _tmp: Int
                _tmp = _cursor.getInt(_cursorIndexOfIsDeleted)
                _tmpIsDeleted = _tmp != 0
                _item = PhysicalShapeLookupEntity(_tmpId, _tmpCode, _tmpValue, _tmpIsDeleted)
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * An empty list, because every column maps to a Long, Int, String or Boolean without a type
     * converter.
     */
    public companion object {
        @JvmStatic
        public fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
