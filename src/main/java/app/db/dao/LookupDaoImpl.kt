/*
 * Implements LookupDao against TBL_GN_LOOKUP with SQL adapters built once in the constructor.
 * upsert2 passes the whole list to an upsertion adapter inside one transaction. That adapter tries
 * an INSERT for each row and falls back to an UPDATE keyed on _id when the row conflicts. getAll
 * runs a SELECT through CoroutinesRoom and maps each cursor row by column name into a Lookup. It
 * closes the cursor and releases the pooled query in a finally block.
 */
package app.db.dao

import app.db.entity.Lookup
import android.database.Cursor
import android.os.CancellationSignal
import androidx.room.CoroutinesRoom
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.EntityUpsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.createCancellationSignal
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

@Suppress("CAST_NEVER_SUCCEEDS")
@SuppressWarnings(value = ["unchecked"])
public class LookupDaoImpl public constructor(
  __db: RoomDatabase,
) : LookupDao {
  private val __db: RoomDatabase

  /**
   * Deletes one row by primary key; bind sets only the _id placeholder from the entity's id.
   */
  private val __deleteAdapterOfLookup: EntityDeletionOrUpdateAdapter<Lookup>

  private val __upsertAdapterOfLookup: EntityUpsertionAdapter<Lookup>
  init {
    this.__db = __db
    this.__deleteAdapterOfLookup = object : EntityDeletionOrUpdateAdapter<Lookup>(__db) {
      override fun createQuery(): String = "DELETE FROM `TBL_GN_LOOKUP` WHERE `_id` = ?"

      override fun bind(statement: SupportSQLiteStatement, entity: Lookup) {
        statement.bindLong(1, entity.id.toLong())
      }
    }
    // Insert-or-update pair: the upsert tries the insert adapter and, on a uniqueness conflict,
    // runs the update adapter with the same entity instead.
    this.__upsertAdapterOfLookup = EntityUpsertionAdapter<Lookup>(
        object : EntityInsertionAdapter<Lookup>(__db) {
          override fun createQuery(): String =
              "INSERT INTO `TBL_GN_LOOKUP` (`_id`,`NAME`,`CODE`,`TYPE`,`IS_DEFAULT`) VALUES (nullif(?, 0),?,?,?,?)"

          override fun bind(statement: SupportSQLiteStatement, entity: Lookup) {
            statement.bindLong(1, entity.id.toLong())
            statement.bindString(2, entity.name)
            statement.bindString(3, entity.code)
            statement.bindString(4, entity.type)
            // isDefault is stored as an integer column; getAll reads it back with getInt.
            statement.bindLong(5, entity.isDefault.toLong())
          }
        },
        object : EntityDeletionOrUpdateAdapter<Lookup>(__db) {
          override fun createQuery(): String =
              "UPDATE `TBL_GN_LOOKUP` SET `_id` = ?,`NAME` = ?,`CODE` = ?,`TYPE` = ?,`IS_DEFAULT` = ? WHERE `_id` = ?"

          override fun bind(statement: SupportSQLiteStatement, entity: Lookup) {
            statement.bindLong(1, entity.id.toLong())
            statement.bindString(2, entity.name)
            statement.bindString(3, entity.code)
            statement.bindString(4, entity.type)
            statement.bindLong(5, entity.isDefault.toLong())
            statement.bindLong(6, entity.id.toLong())
          }
        })
  }

  /**
   * Runs as a write (inTransaction = true) and wraps the whole list in one transaction, so an
   * exception part way through rolls back every row of the batch.
   */
  public override suspend fun upsert2(tbl_gn_lookups: List<Lookup>): Unit = CoroutinesRoom.execute(__db,
      true, object : Callable<Unit> {
    public override fun call() {
      __db.beginTransaction()
      try {
        __upsertAdapterOfLookup.upsert(tbl_gn_lookups)
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    }
  })

  /**
   * Suspends while the query runs on Room's executor; the cancellation signal lets a cancelled
   * coroutine abort the query.
   */
  public override suspend fun getAll(): List<Lookup> {
    val _sql: String = "SELECT * FROM TBL_GN_LOOKUP"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    val _cancellationSignal: CancellationSignal? = createCancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<List<Lookup>> {
      public override fun call(): List<Lookup> {
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          // Indexes are looked up by name once, before the loop, and throw if a column is missing
          // from the result.
          val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "_id")
          val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "NAME")
          val _cursorIndexOfCode: Int = getColumnIndexOrThrow(_cursor, "CODE")
          val _cursorIndexOfType: Int = getColumnIndexOrThrow(_cursor, "TYPE")
          val _cursorIndexOfIsDefault: Int = getColumnIndexOrThrow(_cursor, "IS_DEFAULT")
          // Presized to the row count; an empty table yields an empty list.
          val _result: MutableList<Lookup> = ArrayList<Lookup>(_cursor.getCount())
          while (_cursor.moveToNext()) {
            val _item: Lookup
            val _tmpId: Int
            _tmpId = _cursor.getInt(_cursorIndexOfId)
            val _tmpName: String
            _tmpName = _cursor.getString(_cursorIndexOfName)
            val _tmpCode: String
            _tmpCode = _cursor.getString(_cursorIndexOfCode)
            val _tmpType: String
            _tmpType = _cursor.getString(_cursorIndexOfType)
            val _tmpIsDefault: Int
            _tmpIsDefault = _cursor.getInt(_cursorIndexOfIsDefault)
            _item = Lookup(_tmpId,_tmpName,_tmpCode,_tmpType,_tmpIsDefault)
            _result.add(_item)
          }
          return _result
        } finally {
          // The cursor is closed and the statement returned to RoomSQLiteQuery's pool even when
          // mapping throws.
          _cursor.close()
          _statement.release()
        }
      }
    })
  }

  /**
   * No type converters are needed, because each Lookup field is read and bound directly as INTEGER
   * or TEXT.
   */
  public companion object {
    @JvmStatic
    public fun getRequiredConverters(): List<Class<*>> = emptyList<Class<*>>()
  }
}
