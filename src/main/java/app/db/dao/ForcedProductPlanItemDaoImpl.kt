/*
 * Stores and reads rows of TBL_DM_FORCED_PRODUCT_PLAN_ITEM for the ForcedProductPlanItemDao
 * contract. The constructor builds an insert adapter, pairs it with an update adapter to form an
 * upsert adapter, and prepares two shared delete statements, all bound to the same database.
 * upsertItems writes a batch inside one transaction, while findItemsByProductAndSalesOffice runs a
 * parameterized query through coroutines and maps each cursor row back into an entity. BigDecimal
 * amounts cross the database boundary as doubles through the single DataTypeConverters instance,
 * on both write and read.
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
import androidx.room.util.createCancellationSignal
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import app.db.migration.DataTypeConverters
import app.entity.ForcedProductPlanItemEntity
import java.math.BigDecimal
import java.util.concurrent.Callable

@Suppress("UNCHECKED_CAST", "ArrayInDataClass")
public class ForcedProductPlanItemDaoImpl(
  private val __db: RoomDatabase,
) : ForcedProductPlanItemDao {
  /**
   * One converter instance is shared by both bind methods and the cursor mapping, so writes and
   * reads use the same BigDecimal-to-double rules.
   */
  private val __decimalConverter: DataTypeConverters = DataTypeConverters()

  private val __insertAdapterOfForcedProductPlanItemEntity:
      EntityInsertionAdapter<ForcedProductPlanItemEntity>

  /**
   * Tries the insert adapter first and falls back to the update adapter when the insert hits a
   * uniqueness conflict on the key.
   */
  private val __upsertionAdapterOfForcedProductPlanItemEntity:
      EntityUpsertionAdapter<ForcedProductPlanItemEntity>

  private val __preparedStmtOfDeleteAllItems: SharedSQLiteStatement

  private val __preparedStmtOfDeleteByPlan: SharedSQLiteStatement

  init {
    this.__insertAdapterOfForcedProductPlanItemEntity =
        object : EntityInsertionAdapter<ForcedProductPlanItemEntity>(__db) {
          // nullif(?, 0) turns an id of 0 into NULL, so a new entity with id 0 gets a rowid
          // assigned by SQLite instead of being stored as row 0.
          protected override fun createQuery(): String =
              "INSERT INTO `TBL_DM_FORCED_PRODUCT_PLAN_ITEM` (`_id`,`FK_FORCED_PRODUCT_PLAN`,`SRV_PK`,`FK_PRODUCT`,`FK_MEASUREMENT_UNIT`,`QUANTITY`,`REMAINING`,`FK_TRACKING_FACTOR_COLLECTION`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

          protected override fun bind(statement: SupportSQLiteStatement,
              entity: ForcedProductPlanItemEntity) {
            // Bind positions 1 to 8 follow the column order in the INSERT text; reordering either
            // one without the other writes values into the wrong columns.
            statement.bindLong(1, entity.id)
            statement.bindLong(2, entity.forcedProductPlanId)
            statement.bindLong(3, entity.srvPk)
            statement.bindLong(4, entity.productId)
            statement.bindLong(5, entity.measurementUnitId)
            // A null result from the converter is stored as SQL NULL rather than 0.0, and the same
            // applies to remaining at position 7.
            val _tmpQuantity: Double? = __decimalConverter.bigDecimalToDouble(entity.quantity)
            if (_tmpQuantity == null) {
              statement.bindNull(6)
            } else {
              statement.bindDouble(6, _tmpQuantity)
            }
            val _tmpRemaining: Double? = __decimalConverter.bigDecimalToDouble(entity.remaining)
            if (_tmpRemaining == null) {
              statement.bindNull(7)
            } else {
              statement.bindDouble(7, _tmpRemaining)
            }
            // Only the tracking factor collection id is nullable among the id columns, so it is
            // the only id bound through a null check.
            val _tmpTrackingFactorCollectionId: Long? = entity.trackingFactorCollectionId
            if (_tmpTrackingFactorCollectionId == null) {
              statement.bindNull(8)
            } else {
              statement.bindLong(8, _tmpTrackingFactorCollectionId)
            }
          }
        }
    this.__upsertionAdapterOfForcedProductPlanItemEntity = EntityUpsertionAdapter<ForcedProductPlanItemEntity>(
        __insertAdapterOfForcedProductPlanItemEntity, object : EntityDeletionOrUpdateAdapter<ForcedProductPlanItemEntity>(__db) {
          // Every column, including _id, is rewritten, and the WHERE clause keys the row by its
          // existing id.
          protected override fun createQuery(): String =
              "UPDATE `TBL_DM_FORCED_PRODUCT_PLAN_ITEM` SET `_id` = ?,`FK_FORCED_PRODUCT_PLAN` = ?,`SRV_PK` = ?,`FK_PRODUCT` = ?,`FK_MEASUREMENT_UNIT` = ?,`QUANTITY` = ?,`REMAINING` = ?,`FK_TRACKING_FACTOR_COLLECTION` = ? WHERE `_id` = ?"

          protected override fun bind(statement: SupportSQLiteStatement,
              entity: ForcedProductPlanItemEntity) {
            statement.bindLong(1, entity.id)
            statement.bindLong(2, entity.forcedProductPlanId)
            statement.bindLong(3, entity.srvPk)
            statement.bindLong(4, entity.productId)
            statement.bindLong(5, entity.measurementUnitId)
            val _tmpQuantity: Double? = __decimalConverter.bigDecimalToDouble(entity.quantity)
            if (_tmpQuantity == null) {
              statement.bindNull(6)
            } else {
              statement.bindDouble(6, _tmpQuantity)
            }
            val _tmpRemaining: Double? = __decimalConverter.bigDecimalToDouble(entity.remaining)
            if (_tmpRemaining == null) {
              statement.bindNull(7)
            } else {
              statement.bindDouble(7, _tmpRemaining)
            }
            val _tmpTrackingFactorCollectionId: Long? = entity.trackingFactorCollectionId
            if (_tmpTrackingFactorCollectionId == null) {
              statement.bindNull(8)
            } else {
              statement.bindLong(8, _tmpTrackingFactorCollectionId)
            }
            // The id is bound a second time at position 9 for the WHERE clause; for example, an
            // entity with id 42 sets _id = 42 and updates the row WHERE _id = 42.
            statement.bindLong(9, entity.id)
          }
        }
    )
    // Prepared once and reused; the statement deletes every item row regardless of plan.
    this.__preparedStmtOfDeleteAllItems = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "delete from TBL_DM_FORCED_PRODUCT_PLAN_ITEM"
        return _query
      }
    }
    // Removes only the items whose FK_FORCED_PRODUCT_PLAN equals the bound plan id.
    this.__preparedStmtOfDeleteByPlan = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String =
            "delete from TBL_DM_FORCED_PRODUCT_PLAN_ITEM WHERE FK_FORCED_PRODUCT_PLAN = ?"
        return _query
      }
    }
  }

  public override fun upsertItems(objects: List<ForcedProductPlanItemEntity>): List<Long> {
    // Throws if called from inside a suspending transaction, because this method opens its own
    // blocking transaction.
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      // The whole batch shares one transaction, so a failure on any entity leaves none of the
      // batch committed; the returned list follows the input order.
      val _result: List<Long> = __upsertionAdapterOfForcedProductPlanItemEntity.upsertAndReturnIdsList(objects)
      __db.setTransactionSuccessful()
      return _result
    } finally {
      // Always ends the transaction; without setTransactionSuccessful having run, the work is
      // rolled back.
      __db.endTransaction()
    }
  }

  public override suspend fun findItemsByProductAndSalesOffice(
    salesOfficeId: Long,
    brokerId: Long,
    productId: Long,
  ): List<ForcedProductPlanItemEntity> {
    // The scalar subquery picks one plan id for the sales office; plans with a NULL main broker
    // match any brokerId, and if no plan matches, the comparison with NULL returns no rows.
    val _sql: String =
        "SELECT * FROM TBL_DM_FORCED_PRODUCT_PLAN_ITEM WHERE FK_PRODUCT = ? AND \n            FK_FORCED_PRODUCT_PLAN = (SELECT _id FROM TBL_DM_FORCED_PRODUCT_PLAN \n                WHERE FK_SLOF = ? AND \n                (FK_MAIN_BROKER IS NULL OR FK_MAIN_BROKER = ?)\n            )\n        "
    // Bind indexes follow the placeholder order in the SQL, not the parameter order: productId is
    // 1, salesOfficeId is 2 and brokerId is 3.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 3)
    var _argIndex: Int = 1
    _statement.bindLong(_argIndex, productId)
    _argIndex = 2
    _statement.bindLong(_argIndex, salesOfficeId)
    _argIndex = 3
    _statement.bindLong(_argIndex, brokerId)
    // Lets the query be interrupted when the calling coroutine is cancelled.
    val _cancellationSignal: CancellationSignal? = createCancellationSignal()
    // The false flag runs the read outside a transaction; the callable executes off the caller's
    // thread and resumes the coroutine with its result.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<List<ForcedProductPlanItemEntity>> {
      public override fun call(): List<ForcedProductPlanItemEntity> {
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "_id")
          val _cursorIndexOfForcedProductPlanId: Int = getColumnIndexOrThrow(_cursor, "FK_FORCED_PRODUCT_PLAN")
          val _cursorIndexOfSrvPk: Int = getColumnIndexOrThrow(_cursor, "SRV_PK")
          val _cursorIndexOfProductId: Int = getColumnIndexOrThrow(_cursor, "FK_PRODUCT")
          val _cursorIndexOfMeasurementUnitId: Int = getColumnIndexOrThrow(_cursor, "FK_MEASUREMENT_UNIT")
          val _cursorIndexOfQuantity: Int = getColumnIndexOrThrow(_cursor, "QUANTITY")
          val _cursorIndexOfRemaining: Int = getColumnIndexOrThrow(_cursor, "REMAINING")
          val _cursorIndexOfTrackingFactorCollectionId: Int = getColumnIndexOrThrow(_cursor, "FK_TRACKING_FACTOR_COLLECTION")
          // Column indexes are looked up once by name before the loop, and the list is sized to
          // the row count up front.
          val _result: MutableList<ForcedProductPlanItemEntity> = ArrayList<ForcedProductPlanItemEntity>(_cursor.getCount())
          while (_cursor.moveToNext()) {
            val _item: ForcedProductPlanItemEntity
            val _tmpId: Long
            _tmpId = _cursor.getLong(_cursorIndexOfId)
            val _tmpForcedProductPlanId: Long
            _tmpForcedProductPlanId = _cursor.getLong(_cursorIndexOfForcedProductPlanId)
            val _tmpSrvPk: Long
            _tmpSrvPk = _cursor.getLong(_cursorIndexOfSrvPk)
            val _tmpProductId: Long
            _tmpProductId = _cursor.getLong(_cursorIndexOfProductId)
            val _tmpMeasurementUnitId: Long
            _tmpMeasurementUnitId = _cursor.getLong(_cursorIndexOfMeasurementUnitId)
            val _tmpQuantity: BigDecimal
            val _tmp: Double?
            if (_cursor.isNull(_cursorIndexOfQuantity)) {
              _tmp = null
            } else {
              _tmp = _cursor.getDouble(_cursorIndexOfQuantity)
            }
            // NULL in QUANTITY becomes a null Double, and if the converter then yields null the
            // read fails with IllegalStateException instead of building an entity with a missing
            // amount; REMAINING follows the same path.
            val _tmp_0: BigDecimal? = __decimalConverter.doubleToBigDecimal(_tmp)
            if (_tmp_0 == null) {
              error("Expected NON-NULL 'java.math.BigDecimal', but it was NULL.")
            } else {
              _tmpQuantity = _tmp_0
            }
            val _tmpRemaining: BigDecimal
            val _tmp_1: Double?
            if (_cursor.isNull(_cursorIndexOfRemaining)) {
              _tmp_1 = null
            } else {
              _tmp_1 = _cursor.getDouble(_cursorIndexOfRemaining)
            }
            val _tmp_2: BigDecimal? = __decimalConverter.doubleToBigDecimal(_tmp_1)
            if (_tmp_2 == null) {
              error("Expected NON-NULL 'java.math.BigDecimal', but it was NULL.")
            } else {
              _tmpRemaining = _tmp_2
            }
            // A NULL tracking factor collection id stays null in the entity rather than throwing,
            // unlike the two amounts.
            val _tmpTrackingFactorCollectionId: Long?
            if (_cursor.isNull(_cursorIndexOfTrackingFactorCollectionId)) {
              _tmpTrackingFactorCollectionId = null
            } else {
              _tmpTrackingFactorCollectionId = _cursor.getLong(_cursorIndexOfTrackingFactorCollectionId)
            }
            // Constructor arguments follow the entity's parameter order, which matches the column
            // reads above.
            _item = ForcedProductPlanItemEntity(_tmpId,_tmpForcedProductPlanId,_tmpSrvPk,_tmpProductId,_tmpMeasurementUnitId,_tmpQuantity,_tmpRemaining,_tmpTrackingFactorCollectionId)
            _result.add(_item)
          }
          return _result
        } finally {
          // Closing the cursor and releasing the pooled query statement happen even when mapping
          // throws partway through.
          _cursor.close()
          _statement.release()
        }
      }
    })
  }

  /**
   * Returns an empty list, so no extra classes are listed for this DAO.
   */
  public companion object {
    @JvmStatic
    public fun getEmptyClassList(): List<Class<*>> = emptyList()
  }
}
