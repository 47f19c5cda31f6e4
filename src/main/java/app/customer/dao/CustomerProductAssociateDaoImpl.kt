/*
 * Implements the DAO with Room's low-level statement classes against the same table. The insert
 * adapter and the shared delete statement are built once in init and reused on every call, while
 * each find takes a pooled query. Writes run inside an explicit transaction that commits only when
 * setTransactionSuccessful is reached, so any failure rolls back the whole call, and pooled
 * statements and cursors are handed back in finally blocks.
 */
package app.customer.dao

import android.database.Cursor
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.RoomSQLiteQuery.Companion.acquire
import androidx.room.SharedSQLiteStatement
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import app.entity.CustomerProductAssociateEntity

public class CustomerProductAssociateDaoImpl(
  db: RoomDatabase,
) : CustomerProductAssociateDao {
  private val db: RoomDatabase

  private val __insertionAdapterOfCustomerProductAssociateEntity:
      EntityInsertionAdapter<CustomerProductAssociateEntity>

  private val __preparedStmtOfDeleteByCustomerId: SharedSQLiteStatement

  init {
    this.db = db
    this.__insertionAdapterOfCustomerProductAssociateEntity = object :
        EntityInsertionAdapter<CustomerProductAssociateEntity>(db) {
      // INSERT OR ABORT makes a constraint conflict throw, and nullif turns an id of 0 into NULL
      // so the database assigns the key; for example, an entity with id 0 gets a fresh _id, while
      // an entity with id 7 is stored as 7.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `TBL_DM_CUSTOMER_PRODUCT_ASSOCIATE` (`_id`,`FK_CUSTOMER`,`PRODUCT_GROUP_ID`,`PRODUCT_GROUP_NAME`,`AUTHORIZATION_TYPE_CODE`,`AUTHORIZATION_TYPE_NAME`) VALUES (nullif(?, 0),?,?,?,?,?)"

      protected override fun bind(statement: SupportSQLiteStatement,
          entity: CustomerProductAssociateEntity) {
        // Positions 1 to 6 follow the column order of the INSERT text, so reordering these lines
        // would store values in the wrong columns.
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, entity.customerId)
        statement.bindLong(3, entity.productGroupId)
        statement.bindString(4, entity.productGroupName)
        statement.bindLong(5, entity.authorizationTypeCode)
        statement.bindString(6, entity.authorizationTypeName)
      }
    }
    // Compiled once and shared across calls; each acquire must be paired with a release so the
    // next delete can reuse the statement.
    this.__preparedStmtOfDeleteByCustomerId = object : SharedSQLiteStatement(db) {
      public override fun createQuery(): String {
        val _query: String = "delete from TBL_DM_CUSTOMER_PRODUCT_ASSOCIATE where FK_CUSTOMER = ?"
        return _query
      }
    }
  }

  public override fun insertAll(customerProductAssociateInfoEntity:
      List<CustomerProductAssociateEntity>) {
    // Throws if called from inside a suspending transaction, so this blocking write cannot run
    // within one.
    db.assertNotSuspendingTransaction()
    db.beginTransaction()
    try {
      // Rows are inserted one after another; if any row aborts, the exception skips
      // setTransactionSuccessful and endTransaction rolls back the batch, so a failing third row
      // also undoes the first two.
      __insertionAdapterOfCustomerProductAssociateEntity.insert(customerProductAssociateInfoEntity)
      db.setTransactionSuccessful()
    } finally {
      db.endTransaction()
    }
  }

  public override fun deleteByCustomerId(customerId: Long) {
    db.assertNotSuspendingTransaction()
    val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteByCustomerId.acquire()
    var _argIndex: Int = 1
    // The argument is bound before the transaction starts; every row of the customer is deleted,
    // and zero matches is not an error.
    _stmt.bindLong(_argIndex, customerId)
    try {
      db.beginTransaction()
      try {
        _stmt.executeUpdateDelete()
        db.setTransactionSuccessful()
      } finally {
        db.endTransaction()
      }
    } finally {
      // Release sits in the outer finally so the shared statement comes back even when the delete
      // or the transaction throws.
      __preparedStmtOfDeleteByCustomerId.release(_stmt)
    }
  }

  public override fun findByCustomerId(customerId: Long): List<CustomerProductAssociateEntity> {
    val _sql: String = "select * from TBL_DM_CUSTOMER_PRODUCT_ASSOCIATE where FK_CUSTOMER = ?"
    // Pooled query sized for one argument; it returns to the pool through release in the finally
    // block.
    val _statement: RoomSQLiteQuery = acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindLong(_argIndex, customerId)
    db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(db, _statement, false, null)
    try {
      // Column positions are looked up by name once before the loop, and a missing column throws
      // instead of reading a wrong index.
      val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "_id")
      val _cursorIndexOfCustomerId: Int = getColumnIndexOrThrow(_cursor, "FK_CUSTOMER")
      val _cursorIndexOfProductGroupId: Int = getColumnIndexOrThrow(_cursor, "PRODUCT_GROUP_ID")
      val _cursorIndexOfProductGroupName: Int = getColumnIndexOrThrow(_cursor, "PRODUCT_GROUP_NAME")
      val _cursorIndexOfAuthorizationTypeCode: Int = getColumnIndexOrThrow(_cursor,
          "AUTHORIZATION_TYPE_CODE")
      val _cursorIndexOfAuthorizationTypeName: Int = getColumnIndexOrThrow(_cursor,
          "AUTHORIZATION_TYPE_NAME")
      // Presized to the row count; a customer without rows yields an empty list rather than null.
      val _result: MutableList<CustomerProductAssociateEntity> = ArrayList<CustomerProductAssociateEntity>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item: CustomerProductAssociateEntity
        val _tmpId: Int
        _tmpId = _cursor.getInt(_cursorIndexOfId)
        val _tmpCustomerId: Long
        _tmpCustomerId = _cursor.getLong(_cursorIndexOfCustomerId)
        val _tmpProductGroupId: Long
        _tmpProductGroupId = _cursor.getLong(_cursorIndexOfProductGroupId)
        val _tmpProductGroupName: String
        _tmpProductGroupName = _cursor.getString(_cursorIndexOfProductGroupName)
        val _tmpAuthorizationTypeCode: Long
        _tmpAuthorizationTypeCode = _cursor.getLong(_cursorIndexOfAuthorizationTypeCode)
        val _tmpAuthorizationTypeName: String
        _tmpAuthorizationTypeName = _cursor.getString(_cursorIndexOfAuthorizationTypeName)
        _item =
            CustomerProductAssociateEntity(_tmpId,_tmpCustomerId,_tmpProductGroupId,_tmpProductGroupName,_tmpAuthorizationTypeCode,_tmpAuthorizationTypeName)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  public companion object {
    /**
     * Reports that this DAO needs no type converters.
     */
    @JvmStatic
    public fun getRequiredConverters(): List<Class<*>> = emptyList()
  }


}
