/*
 * Implements the favorite-product DAO on a RoomDatabase with prepared SQL. The init block builds
 * the insertion adapter and the shared delete statement once, and every call reuses them. Insert
 * and delete run through CoroutinesRoom.execute on Room's transaction dispatcher. Each also opens
 * its own transaction, marked successful only after the statement finishes, so an exception rolls
 * it back. The read binds a fresh query and hands a Callable to CoroutinesRoom.createFlow, which
 * reruns it whenever TBL_DM_FAVORITE_PRODUCT is invalidated. Bind positions must match the order
 * of the ? placeholders in each SQL string.
 */
package app.db.dao

import android.database.Cursor
import androidx.room.CoroutinesRoom
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.RoomSQLiteQuery.Companion.acquire
import androidx.room.SharedSQLiteStatement
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import app.entity.FavoriteProductEntity
import kotlinx.coroutines.flow.Flow
import java.util.concurrent.Callable

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION"])
public class FavoriteProductDaoImpl(
  __db: RoomDatabase,
) : FavoriteProductDao {
  private val __db: RoomDatabase

  /**
   * Compiled once. Each insert binds the entity's three fields into the same INSERT statement.
   */
  private val __insertionAdapterOfFavoriteProductEntity: EntityInsertionAdapter<FavoriteProductEntity>

  /**
   * Holds one compiled DELETE that callers acquire, bind and release, instead of compiling it per
   * call.
   */
  private val __preparedStmtOfDeleteFavoriteProduct: SharedSQLiteStatement

  init {
    this.__db = __db
    this.__insertionAdapterOfFavoriteProductEntity = object : EntityInsertionAdapter<FavoriteProductEntity>(__db) {
      // With OR ABORT, a constraint conflict aborts the statement and insert throws. The exception
      // leaves insertFavoriteProduct after endTransaction runs without success, so nothing is
      // kept.
      public override fun createQuery(): String =
          "INSERT OR ABORT INTO `TBL_DM_FAVORITE_PRODUCT` (`_id`,`FK_USER`,`FK_PRODUCT`) VALUES (?,?,?)"

      public override fun bind(statement: SupportSQLiteStatement, entity: FavoriteProductEntity) {
        // The entity id is nullable, so it is bound as SQL NULL instead of a number when absent.
        if (entity.id == null) {
          statement.bindNull(1)
        } else {
          statement.bindLong(1, entity.id)
        }
        statement.bindLong(2, entity.userId)
        statement.bindLong(3, entity.productId)
      }
    }
    this.__preparedStmtOfDeleteFavoriteProduct = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "delete from TBL_DM_FAVORITE_PRODUCT where FK_USER = ? and FK_PRODUCT = ?"
        return _query
      }
    }
  }

  public override suspend fun insertFavoriteProduct(favoriteProduct: FavoriteProductEntity):
      Unit = CoroutinesRoom.execute(__db, true)  {
    __db.beginTransaction()
    try {
      __insertionAdapterOfFavoriteProductEntity.insert(favoriteProduct)
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }

  public override suspend fun deleteFavoriteProduct(userId: Long, productId: Long): Unit =
      CoroutinesRoom.execute(__db, true)  {
    // Parameter 1 is FK_USER and parameter 2 is FK_PRODUCT, matching the order of the ? marks in
    // the DELETE.
    val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteFavoriteProduct.acquire()
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, userId)
    _argIndex = 2
    _stmt.bindLong(_argIndex, productId)
    try {
      __db.beginTransaction()
      try {
        _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    } finally {
      // Released in the outer finally so the shared statement is returned even if beginTransaction
      // or the delete throws.
      __preparedStmtOfDeleteFavoriteProduct.release(_stmt)
    }
  }

  public override fun observeFavoriteProducts(userId: Long): Flow<List<FavoriteProductEntity>> {
    val _sql: String = "select * from TBL_DM_FAVORITE_PRODUCT where FK_USER = ?"
    // Takes a pooled query sized for one argument, the user id bound below.
    val _statement: RoomSQLiteQuery = acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindLong(_argIndex, userId)
    // The table list tells Room which invalidations re-trigger the Callable. The false flag means
    // each run is not wrapped in a transaction.
    return CoroutinesRoom.createFlow(__db, false, arrayOf("TBL_DM_FAVORITE_PRODUCT"),
        object : Callable<List<FavoriteProductEntity>> {
      public override fun call(): List<FavoriteProductEntity> {
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "_id")
          val _cursorIndexOfUserId: Int = getColumnIndexOrThrow(_cursor, "FK_USER")
          val _cursorIndexOfProductId: Int = getColumnIndexOrThrow(_cursor, "FK_PRODUCT")
          // Presized to the row count so the list never grows while the rows are copied.
          val _result: MutableList<FavoriteProductEntity> = ArrayList<FavoriteProductEntity>(_cursor.getCount())
          while (_cursor.moveToNext()) {
            val _item: FavoriteProductEntity
            val _tmpId: Long?
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId)
            }
            val _tmpUserId: Long
            _tmpUserId = _cursor.getLong(_cursorIndexOfUserId)
            val _tmpProductId: Long
            _tmpProductId = _cursor.getLong(_cursorIndexOfProductId)
            _item = FavoriteProductEntity(_tmpId,_tmpUserId,_tmpProductId)
            _result.add(_item)
          }
          return _result
        } finally {
          _cursor.close()
        }
      }

      // The query is rerun on every emission, so it cannot be released after one call. It is
      // returned to the pool only when the Callable is garbage collected.
      protected fun finalize() {
        _statement.release()
      }
    })
  }

  public companion object {
    /**
     * Reports that this DAO needs no type converters.
     */
    @JvmStatic
    public fun getRequiredConverters(): List<Class<*>> = emptyList()
  }
}
