/*
 * Reads and writes TBL_DM_SUPPLIER rows for the Supplier2 entity (imported as Supplier) and the
 * SupplierData projection. Writes go through an insert-then-update upsertion adapter or through
 * shared statements that are compiled once and handed out by acquire/release, and each write
 * method runs inside a database transaction. Blocking methods assert they are not inside a
 * suspending transaction and query on the caller's thread. The suspending ones hand a Callable to
 * CoroutinesRoom with a cancellation signal. Every read closes its cursor and releases its pooled
 * query in a finally block.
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
import app.entity.Supplier2 as Supplier
import app.model4.SupplierData
import java.util.concurrent.Callable

@Suppress("CAST_NEVER_SUCCEEDS")
@SuppressWarnings(value = ["unchecked"])
public class SupplierDaoImpl public constructor(
  __db: RoomDatabase,
) : SupplierDao {
  private val __db: RoomDatabase

  /**
   * Upserts each entity by trying the INSERT below and, on a uniqueness conflict, running the
   * UPDATE with the same entity.
   */
  private val __upsertAdapterOfSupplier: EntityUpsertionAdapter<Supplier>

  /**
   * Compiled once; acquire hands out the shared statement and release returns it, so each use must
   * release in a finally block.
   */
  private val __preparedStmtOfMarkAllDeleted: SharedSQLiteStatement

  /**
   * Removes every row outright, whereas the IS_DELETED statement above only flags rows.
   */
  private val __preparedStmtOfDeleteAll: SharedSQLiteStatement
  init {
    this.__db = __db
    this.__upsertAdapterOfSupplier = EntityUpsertionAdapter<Supplier>(
        object : EntityInsertionAdapter<Supplier>(__db) {
          override fun createQuery(): String =
              "INSERT INTO `TBL_DM_SUPPLIER` (`_id`,`SRV_PK`,`FULL_NAME`,`CODE`,`IS_DELETED`) VALUES (nullif(?, 0),?,?,?,?)"

          override fun bind(statement: SupportSQLiteStatement, entity: Supplier) {
            statement.bindLong(1, entity.id)
            statement.bindLong(2, entity.srvPk)
            val _tmpFullName: String? = entity.fullName
            // A null name or code is bound as SQL NULL rather than as a string.
            if (_tmpFullName == null) {
              statement.bindNull(3)
            } else {
              statement.bindString(3, _tmpFullName)
            }
            val _tmpCode: String? = entity.code
            if (_tmpCode == null) {
              statement.bindNull(4)
            } else {
              statement.bindString(4, _tmpCode)
            }
            // The Boolean isDeleted is stored as 1 or 0, the values that the reads below test with
            // != 0 and that getActiveSummaries filters on.
            val _tmp: Int = if (entity.isDeleted) 1 else 0
            statement.bindLong(5, _tmp.toLong())
          }
        },
        object : EntityDeletionOrUpdateAdapter<Supplier>(__db) {
          override fun createQuery(): String =
              "UPDATE `TBL_DM_SUPPLIER` SET `_id` = ?,`SRV_PK` = ?,`FULL_NAME` = ?,`CODE` = ?,`IS_DELETED` = ? WHERE `_id` = ?"

          override fun bind(statement: SupportSQLiteStatement, entity: Supplier) {
            statement.bindLong(1, entity.id)
            statement.bindLong(2, entity.srvPk)
            val _tmpFullName: String? = entity.fullName
            if (_tmpFullName == null) {
              statement.bindNull(3)
            } else {
              statement.bindString(3, _tmpFullName)
            }
            val _tmpCode: String? = entity.code
            if (_tmpCode == null) {
              statement.bindNull(4)
            } else {
              statement.bindString(4, _tmpCode)
            }
            val _tmp: Int = if (entity.isDeleted) 1 else 0
            statement.bindLong(5, _tmp.toLong())
            // The id is bound twice: once to rewrite _id with its own value and once for the WHERE
            // match.
            statement.bindLong(6, entity.id)
          }
        })
    this.__preparedStmtOfMarkAllDeleted = object : SharedSQLiteStatement(__db) {
      // Flags every row at once, since there is no WHERE clause.
      public override fun createQuery(): String = "UPDATE TBL_DM_SUPPLIER SET IS_DELETED = 1"
    }
    this.__preparedStmtOfDeleteAll = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String = "delete from TBL_DM_SUPPLIER"
    }
  }

  /**
   * Returns one id per entity in input order from the upsertion adapter; the transaction makes the
   * batch all-or-nothing.
   */
  public override fun upsertAll(objects: List<Supplier>): List<Long> {
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      val _result: List<Long> = __upsertAdapterOfSupplier.upsertAndReturnIdsList(objects)
      __db.setTransactionSuccessful()
      return _result
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * Delegates to SupplierDao's default implementation through super and only adds the surrounding
   * transaction, so whatever that body writes commits together or rolls back if it throws; its
   * result is returned unchanged.
   */
  public override fun upsertSuppliers(supplierList: List<Supplier>): List<Long> {
    __db.beginTransaction()
    try {
      val _result: List<Long> = super.upsertSuppliers(supplierList)
      __db.setTransactionSuccessful()
      return _result
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * Soft delete: rows stay in place with IS_DELETED = 1. getActiveSummaries then hides them, while
   * getAll and getSupplierById still return them.
   */
  public override fun markAllDeleted(): Unit {
    __db.assertNotSuspendingTransaction()
    // The statement is acquired before the transaction and released in the outer finally, so it
    // goes back to the shared holder even when the update or commit throws.
    val _stmt: SupportSQLiteStatement = __preparedStmtOfMarkAllDeleted.acquire()
    try {
      __db.beginTransaction()
      try {
        _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    } finally {
      __preparedStmtOfMarkAllDeleted.release(_stmt)
    }
  }

  public override suspend fun getActiveSummaries(): List<SupplierData> {
    // Columns are aliased for SupplierData and read by position 0 to 3 below in this SELECT order;
    // only rows with IS_DELETED = 0 appear, so right after markAllDeleted this list is empty until
    // rows are upserted with isDeleted false.
    val _sql: String = "SELECT _id as id, SRV_PK as srvPk, FULL_NAME as fullName, CODE as code FROM TBL_DM_SUPPLIER WHERE IS_DELETED = 0"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    val _cancellationSignal: CancellationSignal? = createCancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<List<SupplierData>> {
      public override fun call(): List<SupplierData> {
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          val _result: MutableList<SupplierData> = ArrayList<SupplierData>(_cursor.getCount())
          while (_cursor.moveToNext()) {
            val _item: SupplierData
            // SupplierData's id is nullable, so _id is checked for NULL before reading.
            val _tmpId: Long?
            if (_cursor.isNull(0)) {
              _tmpId = null
            } else {
              _tmpId = _cursor.getLong(0)
            }
            val _tmpSrvPk: Long
            _tmpSrvPk = _cursor.getLong(1)
            val _tmpFullName: String?
            if (_cursor.isNull(2)) {
              _tmpFullName = null
            } else {
              _tmpFullName = _cursor.getString(2)
            }
            val _tmpCode: String?
            if (_cursor.isNull(3)) {
              _tmpCode = null
            } else {
              _tmpCode = _cursor.getString(3)
            }
            // SupplierData takes code before fullName, so column 3 is passed third and column 2
            // fourth.
            _item = SupplierData(_tmpId,_tmpSrvPk,_tmpCode,_tmpFullName)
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
   * Binds id to the single placeholder; soft-deleted rows are returned too, with isDeleted true.
   */
  public override suspend fun getSupplierById(id: Long): Supplier? {
    val _sql: String = "SELECT * FROM TBL_DM_SUPPLIER WHERE _id = ?"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindLong(_argIndex, id)
    val _cancellationSignal: CancellationSignal? = createCancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<Supplier?> {
      public override fun call(): Supplier? {
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "_id")
          val _cursorIndexOfSrvPk: Int = getColumnIndexOrThrow(_cursor, "SRV_PK")
          val _cursorIndexOfFullName: Int = getColumnIndexOrThrow(_cursor, "FULL_NAME")
          val _cursorIndexOfCode: Int = getColumnIndexOrThrow(_cursor, "CODE")
          val _cursorIndexOfIsDeleted: Int = getColumnIndexOrThrow(_cursor, "IS_DELETED")
          val _result: Supplier?
          if (_cursor.moveToFirst()) {
            val _tmpId: Long
            _tmpId = _cursor.getLong(_cursorIndexOfId)
            val _tmpSrvPk: Long
            _tmpSrvPk = _cursor.getLong(_cursorIndexOfSrvPk)
            val _tmpFullName: String?
            if (_cursor.isNull(_cursorIndexOfFullName)) {
              _tmpFullName = null
            } else {
              _tmpFullName = _cursor.getString(_cursorIndexOfFullName)
            }
            val _tmpCode: String?
            if (_cursor.isNull(_cursorIndexOfCode)) {
              _tmpCode = null
            } else {
              _tmpCode = _cursor.getString(_cursorIndexOfCode)
            }
            val _tmpIsDeleted: Boolean
            val _tmp: Int
            _tmp = _cursor.getInt(_cursorIndexOfIsDeleted)
            // Any nonzero IS_DELETED value reads as true, such as the 1 written by markAllDeleted.
            _tmpIsDeleted = _tmp != 0
            _result = Supplier(_tmpId,_tmpSrvPk,_tmpFullName,_tmpCode,_tmpIsDeleted)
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
   * Blocking variant that runs on the caller's thread and returns soft-deleted rows as well.
   */
  public override fun getAll(): List<Supplier> {
    val _sql: String = "SELECT * FROM TBL_DM_SUPPLIER"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "_id")
      val _cursorIndexOfSrvPk: Int = getColumnIndexOrThrow(_cursor, "SRV_PK")
      val _cursorIndexOfFullName: Int = getColumnIndexOrThrow(_cursor, "FULL_NAME")
      val _cursorIndexOfCode: Int = getColumnIndexOrThrow(_cursor, "CODE")
      val _cursorIndexOfIsDeleted: Int = getColumnIndexOrThrow(_cursor, "IS_DELETED")
      // An empty table gives an empty list.
      val _result: MutableList<Supplier> = ArrayList<Supplier>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item: Supplier
        val _tmpId: Long
        _tmpId = _cursor.getLong(_cursorIndexOfId)
        val _tmpSrvPk: Long
        _tmpSrvPk = _cursor.getLong(_cursorIndexOfSrvPk)
        val _tmpFullName: String?
        if (_cursor.isNull(_cursorIndexOfFullName)) {
          _tmpFullName = null
        } else {
          _tmpFullName = _cursor.getString(_cursorIndexOfFullName)
        }
        val _tmpCode: String?
        if (_cursor.isNull(_cursorIndexOfCode)) {
          _tmpCode = null
        } else {
          _tmpCode = _cursor.getString(_cursorIndexOfCode)
        }
        val _tmpIsDeleted: Boolean
        val _tmp: Int
        _tmp = _cursor.getInt(_cursorIndexOfIsDeleted)
        _tmpIsDeleted = _tmp != 0
        _item = Supplier(_tmpId,_tmpSrvPk,_tmpFullName,_tmpCode,_tmpIsDeleted)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  public override fun mapServerPksToIds(srvPks: List<Long>): Map<Long, Long> {
    // Builds one placeholder per key: srvPks [5, 9] yields IN (?,?) with 5 bound at index 1 and 9
    // at index 2, while an empty list yields IN (), which SQLite treats as matching no row, so the
    // map comes back empty.
    val _stringBuilder: StringBuilder = newStringBuilder()
    _stringBuilder.append("SELECT _id, SRV_PK FROM TBL_DM_SUPPLIER WHERE SRV_PK IN (")
    val _inputSize: Int = srvPks.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // One bound argument per key, so the pooled query is sized to the list.
    val _argCount: Int = 0 + _inputSize
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, _argCount)
    var _argIndex: Int = 1
    for (_item: Long in srvPks) {
      _statement.bindLong(_argIndex, _item)
      _argIndex++
    }
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      val _cursorIndexOfSrvPk: Int = getColumnIndexOrThrow(_cursor, "SRV_PK")
      val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "_id")
      val _resultMap: MutableMap<Long, Long> = mutableMapOf<Long, Long>()
      while (_cursor.moveToNext()) {
        val _key: Long
        _key = _cursor.getLong(_cursorIndexOfSrvPk)
        val _value: Long
        if (_cursor.isNull(_cursorIndexOfId)) {
          // A NULL _id throws IllegalStateException instead of adding an entry.
          error("""The column(s) of the map value object of type '[@androidx.room.MapColumn] Long' are NULL but the map's value type argument expect it to be NON-NULL""")
        } else {
          _value = _cursor.getLong(_cursorIndexOfId)
        }
        // If several rows share a SRV_PK, the first one the cursor returns is kept; keys with no
        // row are absent from the map.
        if (!_resultMap.containsKey(_key)) {
          _resultMap.put(_key, _value)
        }
      }
      return _resultMap
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * No type converters are required; Supplier's Boolean is converted inline above.
   */
  public companion object {
    @JvmStatic
    public fun getRequiredConverters(): List<Class<*>> = emptyList<Class<*>>()
  }
}
