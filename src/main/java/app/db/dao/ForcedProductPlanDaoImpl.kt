/*
 * Implements the forced-product-plan DAO against a RoomDatabase by turning each method into bound
 * SQL. The insertion adapter and the shared delete statements are built once in init. The blocking
 * insert and delete check that they are not inside a suspending transaction, then run in their own
 * transaction. The two suspend reads go through CoroutinesRoom.execute with a cancellation signal
 * and release their pooled query in finally. Dates are stored as longs through one
 * DataTypeConverters instance, used both when binding and when reading. All filters share one
 * rule: FK_SLOF equals the office and FK_MAIN_BROKER equals the broker or is NULL.
 */
package app.db.dao

import android.database.Cursor
import android.os.CancellationSignal
import androidx.room.CoroutinesRoom
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.RoomSQLiteQuery.Companion.acquire
import androidx.room.SharedSQLiteStatement
import androidx.room.util.createCancellationSignal
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import app.db.migration.DataTypeConverters
import app.entity.ForcedProductPlanEntity
import java.util.Date
import java.util.concurrent.Callable

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION"])
public class ForcedProductPlanDaoImpl(
  __db: RoomDatabase,
) : ForcedProductPlanDao {
  private val __db: RoomDatabase

  /**
   * Converts Date to Long? for binding and Long? back to Date for reading. A null result is stored
   * as SQL NULL.
   */
  private val __dataTypeConverters: DataTypeConverters = DataTypeConverters()

  private val __insertionAdapterOfForcedProductPlanEntity: EntityInsertionAdapter<ForcedProductPlanEntity>

  private val __preparedStmtOfDeleteAll: SharedSQLiteStatement

  private val __preparedStmtOfDeleteBySalesOfficeAndBroker: SharedSQLiteStatement

  init {
    this.__db = __db
    this.__insertionAdapterOfForcedProductPlanEntity = object : EntityInsertionAdapter<ForcedProductPlanEntity>(__db) {
      // nullif(?, 0) makes an id of 0 go in as NULL rather than as key 0. OR REPLACE removes any
      // row conflicting on a unique constraint before inserting; for example, id 42 with an
      // existing row 42 overwrites that row.
      public override fun createQuery(): String =
          "INSERT OR REPLACE INTO `TBL_DM_FORCED_PRODUCT_PLAN` (`_id`,`SRV_PK`,`NUMBER`,`FK_SLOF`,`FK_MAIN_BROKER`,`FROM_DATE`,`TO_DATE`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

      public override fun bind(statement: SupportSQLiteStatement, entity: ForcedProductPlanEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.srvPk)
        statement.bindString(3, entity.number)
        statement.bindLong(4, entity.slofId)
        // A null broker is stored as NULL, which every query here treats as matching any broker
        // id.
        if (entity.mainBrokerId == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, entity.mainBrokerId)
        }
        // Each date goes through the converter first. If it yields null, the column is bound as
        // NULL.
        val _tmp: Long? = __dataTypeConverters.dateToLong(entity.fromDate)
        if (_tmp == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmp)
        }
        val _tmp_1: Long? = __dataTypeConverters.dateToLong(entity.toDate)
        if (_tmp_1 == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmp_1)
        }
      }
    }
    this.__preparedStmtOfDeleteAll = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "delete from TBL_DM_FORCED_PRODUCT_PLAN"
        return _query
      }
    }
    this.__preparedStmtOfDeleteBySalesOfficeAndBroker = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "delete from TBL_DM_FORCED_PRODUCT_PLAN WHERE FK_SLOF = ? AND (FK_MAIN_BROKER = ? OR FK_MAIN_BROKER IS NULL)"
        return _query
      }
    }
  }

  public override fun insertForcedProductPlan(forcedProductPlan: ForcedProductPlanEntity): Long {
    // Throws if this blocking method is called from inside a suspending Room transaction.
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      // Returns the row id of the written row. With REPLACE this is the id of the row that now
      // holds the entity.
      val _result: Long = __insertionAdapterOfForcedProductPlanEntity.insertAndReturnId(forcedProductPlan)
      __db.setTransactionSuccessful()
      return _result
    } finally {
      __db.endTransaction()
    }
  }

  public override fun deleteBySalesOfficeAndBroker(salesOfficeId: Long, brokerId: Long) {
    __db.assertNotSuspendingTransaction()
    // Parameter 1 binds FK_SLOF and parameter 2 binds FK_MAIN_BROKER. Rows with a NULL broker for
    // this office are deleted too, whatever brokerId is.
    val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteBySalesOfficeAndBroker.acquire()
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, salesOfficeId)
    _argIndex = 2
    _stmt.bindLong(_argIndex, brokerId)
    try {
      __db.beginTransaction()
      try {
        _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    } finally {
      // Always hands the shared statement back, even when the delete throws.
      __preparedStmtOfDeleteBySalesOfficeAndBroker.release(_stmt)
    }
  }

  public override suspend fun existsForSalesOfficeAndBroker(cyvoTroId: Long,
      currentMainBrokerId: Long): Boolean {
    val _sql: String = "SELECT EXISTS (SELECT * FROM TBL_DM_FORCED_PRODUCT_PLAN WHERE FK_SLOF = ? AND (FK_MAIN_BROKER = ? OR FK_MAIN_BROKER IS NULL))"
    val _statement: RoomSQLiteQuery = acquire(_sql, 2)
    var _argIndex: Int = 1
    _statement.bindLong(_argIndex, cyvoTroId)
    _argIndex = 2
    _statement.bindLong(_argIndex, currentMainBrokerId)
    // Lets cancellation of the calling coroutine abort the running query.
    val _cancellationSignal: CancellationSignal? = createCancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, Callable<Boolean> {
      val _cursor: Cursor = query(__db, _statement, false, null)
      try {
        val _result: Boolean
        // An EXISTS select yields a single row holding 0 or 1, so column 0 maps to a Boolean. An
        // empty cursor is treated as false.
        if (_cursor.moveToFirst()) {
          val _tmp: Int
          _tmp = _cursor.getInt(0)
          _result = _tmp != 0
        } else {
          _result = false
        }
        return@Callable _result
      } finally {
        _cursor.close()
        // The query runs once per call, so it goes back to the pool right after the cursor closes.
        _statement.release()
      }
    })
  }

  public override suspend fun getForSalesOfficeAndBroker(cyvoTroId: Long,
      currentMainBrokerId: Long): ForcedProductPlanEntity? {
    val _sql: String = "SELECT * FROM TBL_DM_FORCED_PRODUCT_PLAN WHERE FK_SLOF = ? AND (FK_MAIN_BROKER = ? OR FK_MAIN_BROKER IS NULL)"
    val _statement: RoomSQLiteQuery = acquire(_sql, 2)
    var _argIndex: Int = 1
    _statement.bindLong(_argIndex, cyvoTroId)
    _argIndex = 2
    _statement.bindLong(_argIndex, currentMainBrokerId)
    val _cancellationSignal: CancellationSignal? = createCancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, Callable<ForcedProductPlanEntity?>
        {
      val _cursor: Cursor = query(__db, _statement, false, null)
      try {
        val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "_id")
        val _cursorIndexOfSrvPk: Int = getColumnIndexOrThrow(_cursor, "SRV_PK")
        val _cursorIndexOfNumber: Int = getColumnIndexOrThrow(_cursor, "NUMBER")
        val _cursorIndexOfSlofId: Int = getColumnIndexOrThrow(_cursor, "FK_SLOF")
        val _cursorIndexOfMainBrokerId: Int = getColumnIndexOrThrow(_cursor, "FK_MAIN_BROKER")
        val _cursorIndexOfFromDate: Int = getColumnIndexOrThrow(_cursor, "FROM_DATE")
        val _cursorIndexOfToDate: Int = getColumnIndexOrThrow(_cursor, "TO_DATE")
        val _result: ForcedProductPlanEntity?
        if (_cursor.moveToFirst()) {
          val _tmpId: Long
          _tmpId = _cursor.getLong(_cursorIndexOfId)
          val _tmpSrvPk: Long
          _tmpSrvPk = _cursor.getLong(_cursorIndexOfSrvPk)
          val _tmpNumber: String
          _tmpNumber = _cursor.getString(_cursorIndexOfNumber)
          val _tmpSlofId: Long
          _tmpSlofId = _cursor.getLong(_cursorIndexOfSlofId)
          val _tmpMainBrokerId: Long?
          if (_cursor.isNull(_cursorIndexOfMainBrokerId)) {
            _tmpMainBrokerId = null
          } else {
            _tmpMainBrokerId = _cursor.getLong(_cursorIndexOfMainBrokerId)
          }
          val _tmpFromDate: Long?
          if (_cursor.isNull(_cursorIndexOfFromDate)) {
            _tmpFromDate = null
          } else {
            _tmpFromDate = _cursor.getLong(_cursorIndexOfFromDate)
          }
          val _tmpFromDate_1: Date? = __dataTypeConverters.longToDate(_tmpFromDate)
          // A NULL FROM_DATE makes error throw IllegalStateException, which fails the whole call
          // instead of returning null. TO_DATE below follows the same rule.
          if (_tmpFromDate_1 == null) {
            error("Expected NON-NULL 'java.util.Date', but it was NULL.")
          }
          val _tmpToDate: Long?
          if (_cursor.isNull(_cursorIndexOfToDate)) {
            _tmpToDate = null
          } else {
            _tmpToDate = _cursor.getLong(_cursorIndexOfToDate)
          }
          val _tmpToDate_1: Date? = __dataTypeConverters.longToDate(_tmpToDate)
          if (_tmpToDate_1 == null) {
            error("Expected NON-NULL 'java.util.Date', but it was NULL.")
          }
          _result = ForcedProductPlanEntity(_tmpId,_tmpSrvPk,_tmpNumber,_tmpSlofId,_tmpMainBrokerId,_tmpFromDate_1,_tmpToDate_1)
        } else {
          // No matching row gives null rather than an exception.
          _result = null
        }
        return@Callable _result
      } finally {
        _cursor.close()
        _statement.release()
      }
    })
  }

  public companion object {
    @JvmStatic
    public fun getRequiredConverters(): List<Class<*>> = emptyList()
  }
}
