package app.db.dao

import android.database.Cursor
import android.os.CancellationSignal
import androidx.room.CoroutinesRoom.Companion.execute
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.EntityUpsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.RoomSQLiteQuery.Companion.acquire
import androidx.room.SharedSQLiteStatement
import androidx.room.util.createCancellationSignal
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import app.db.migration.DataTypeConverters
import app.entity.ProductExpDate
import app.entity.SourceType
import java.util.Date
import java.util.concurrent.Callable
import javax.annotation.processing.Generated

@Generated(
    value = ["androidx.room.RoomProcessor"],
)
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ProductExpDateDaoImpl(
    __db: RoomDatabase,
) : ProductExpdateDao {
    private val __db: RoomDatabase

    private val __dateConverter: DataTypeConverters = DataTypeConverters()

    private val __upsertAdapterOfProductExpDate: EntityUpsertionAdapter<ProductExpDate>

    private val __deletionAdapterOfProductExpDate: EntityDeletionOrUpdateAdapter<ProductExpDate>

    private val __preparedStmtOfDeleteBySourceAndSalesOffice: SharedSQLiteStatement
    init {
        this.__db = __db
        this.__upsertAdapterOfProductExpDate = EntityUpsertionAdapter<ProductExpDate>(object :
                EntityInsertionAdapter<ProductExpDate>(__db) {
            protected override fun createQuery(): String =
                "INSERT INTO `TBL_DM_PRODUCT_EXPDATE_INF` (`_id`,`FK_PRODUCT`,`FK_SLOF`,`FK_PLANT`,`FK_STORE`,`EXPDATE`,`VALUE_TITLE`,`SOURCE_TYPE`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

            protected override fun bind(statement: SupportSQLiteStatement, entity: ProductExpDate) {
                statement.bindLong(1, entity.id)
                statement.bindLong(2, entity.productId)
                statement.bindLong(3, entity.slofId)
                if (entity.plantId == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindLong(4, entity.plantId)
                }
                if (entity.storeId == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindLong(5, entity.storeId)
                }
                val _tmp: Long? = __dateConverter.dateToLong(entity.expiryDate)
                if (_tmp == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindLong(6, _tmp)
                }
                statement.bindString(7, entity.valueTitle)
                statement.bindString(8, __SourceType_enumToString(entity.sourceType))
            }
        }, object : EntityDeletionOrUpdateAdapter<ProductExpDate>(__db) {
            protected override fun createQuery(): String =
                "UPDATE `TBL_DM_PRODUCT_EXPDATE_INF` SET `_id` = ?,`FK_PRODUCT` = ?,`FK_SLOF` = ?,`FK_PLANT` = ?,`FK_STORE` = ?,`EXPDATE` = ?,`VALUE_TITLE` = ?,`SOURCE_TYPE` = ? WHERE `_id` = ?"

            protected override fun bind(statement: SupportSQLiteStatement, entity: ProductExpDate) {
                statement.bindLong(1, entity.id)
                statement.bindLong(2, entity.productId)
                statement.bindLong(3, entity.slofId)
                if (entity.plantId == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindLong(4, entity.plantId)
                }
                if (entity.storeId == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindLong(5, entity.storeId)
                }
                val _tmp: Long? = __dateConverter.dateToLong(entity.expiryDate)
                if (_tmp == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindLong(6, _tmp)
                }
                statement.bindString(7, entity.valueTitle)
                statement.bindString(8, __SourceType_enumToString(entity.sourceType))
                statement.bindLong(9, entity.id)
            }
        })
        this.__deletionAdapterOfProductExpDate = object : EntityDeletionOrUpdateAdapter<ProductExpDate>(__db) {
            protected override fun createQuery(): String =
                "DELETE FROM `TBL_DM_PRODUCT_EXPDATE_INF` WHERE `_id` = ?"

            protected override fun bind(statement: SupportSQLiteStatement, entity: ProductExpDate) {
                statement.bindLong(1, entity.id)
            }
        }
        this.__preparedStmtOfDeleteBySourceAndSalesOffice = object : SharedSQLiteStatement(__db) {
            public override fun createQuery(): String = "DELETE FROM TBL_DM_PRODUCT_EXPDATE_INF WHERE SOURCE_TYPE = ? AND FK_SLOF = ?"
        }
    }

    public override fun upsertAll(tbl_dm_product_expdate_infs: Set<ProductExpDate>): Unit {
        __db.assertNotSuspendingTransaction()
        __db.beginTransaction()
        try {
            __upsertAdapterOfProductExpDate.upsert(tbl_dm_product_expdate_infs)
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    public override fun deleteBySourceAndSalesOffice(
        source: SourceType,
        salesOfficeId: Long,
    ): Unit {
        __db.assertNotSuspendingTransaction()
        val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteBySourceAndSalesOffice.acquire()
        var _argIndex: Int = 1
        _stmt.bindString(_argIndex, __SourceType_enumToString(source))
        _argIndex = 2
        _stmt.bindLong(_argIndex, salesOfficeId)
        try {
            __db.beginTransaction()
            try {
                _stmt.executeUpdateDelete()
                __db.setTransactionSuccessful()
            } finally {
                __db.endTransaction()
            }
        } finally {
            __preparedStmtOfDeleteBySourceAndSalesOffice.release(_stmt)
        }
    }

    public override suspend fun existsBySalesOffice(
        salesOfficeId: Long,
        plantId: Long?,
        storeId: Long?,
    ): Boolean {
        val _sql: String = " SELECT EXISTS (SELECT * FROM TBL_DM_PRODUCT_EXPDATE_INF WHERE FK_SLOF = ? \n                AND ((? IS NOT NULL AND FK_PLANT = ?) OR ? IS NULL) \n                AND ((? IS NOT NULL AND FK_STORE = ?) OR ? IS NULL) LIMIT 1)\n        "
        val _statement: RoomSQLiteQuery = acquire(_sql, 7)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, salesOfficeId)
        _argIndex = 2
        if (plantId == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindLong(_argIndex, plantId)
        }
        _argIndex = 3
        if (plantId == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindLong(_argIndex, plantId)
        }
        _argIndex = 4
        if (plantId == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindLong(_argIndex, plantId)
        }
        _argIndex = 5
        if (storeId == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindLong(_argIndex, storeId)
        }
        _argIndex = 6
        if (storeId == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindLong(_argIndex, storeId)
        }
        _argIndex = 7
        if (storeId == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindLong(_argIndex, storeId)
        }
        val _cancellationSignal: CancellationSignal? = createCancellationSignal()
        return execute(__db, false, _cancellationSignal, object : Callable<Boolean> {
            public override fun call(): Boolean {
                val _cursor: Cursor = query(__db, _statement, false, null)
                try {
                    var _result: Boolean
                    if (_cursor.moveToFirst()) {
                        val _tmp: Int
                        _tmp = _cursor.getInt(0)
                        _result = _tmp != 0
                    } else {
                        _result = false
                    }
                    return _result
                } finally {
                    _cursor.close()
                    _statement.release()
                }
            }
        })
    }

    public override fun getByProductAndSalesOffice(productId: Long, salesOfficeId: Long):
            List<ProductExpDate> {
        val _sql: String = "SELECT * FROM TBL_DM_PRODUCT_EXPDATE_INF WHERE FK_PRODUCT = ? AND FK_SLOF = ?"
        val _statement: RoomSQLiteQuery = acquire(_sql, 2)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, productId)
        _argIndex = 2
        _statement.bindLong(_argIndex, salesOfficeId)
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
            val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "_id")
            val _cursorIndexOfProductId: Int = getColumnIndexOrThrow(_cursor, "FK_PRODUCT")
            val _cursorIndexOfSlofId: Int = getColumnIndexOrThrow(_cursor, "FK_SLOF")
            val _cursorIndexOfPlantId: Int = getColumnIndexOrThrow(_cursor, "FK_PLANT")
            val _cursorIndexOfStoreId: Int = getColumnIndexOrThrow(_cursor, "FK_STORE")
            val _cursorIndexOfExpDate: Int = getColumnIndexOrThrow(_cursor, "EXPDATE")
            val _cursorIndexOfValueTitle: Int = getColumnIndexOrThrow(_cursor, "VALUE_TITLE")
            val _cursorIndexOfSourceType: Int = getColumnIndexOrThrow(_cursor, "SOURCE_TYPE")
            val _result: MutableList<ProductExpDate> = mutableListOf()
            while (_cursor.moveToNext()) {
                val _item: ProductExpDate
                val _tmpId: Long
                _tmpId = _cursor.getLong(_cursorIndexOfId)
                val _tmpProductId: Long
                _tmpProductId = _cursor.getLong(_cursorIndexOfProductId)
                val _tmpSlofId: Long
                _tmpSlofId = _cursor.getLong(_cursorIndexOfSlofId)
                val _tmpPlantId: Long?
                if (_cursor.isNull(_cursorIndexOfPlantId)) {
                    _tmpPlantId = null
                } else {
                    _tmpPlantId = _cursor.getLong(_cursorIndexOfPlantId)
                }
                val _tmpStoreId: Long?
                if (_cursor.isNull(_cursorIndexOfStoreId)) {
                    _tmpStoreId = null
                } else {
                    _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId)
                }
                val _tmpExpiryDate: Date
                val _tmp_1: Long?
                if (_cursor.isNull(_cursorIndexOfExpDate)) {
                    _tmp_1 = null
                } else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfExpDate)
                }
                val _tmp_2: Date? = __dateConverter.longToDate(_tmp_1)
                if (_tmp_2 == null) {
                    error("Expected NON-NULL 'java.util.Date', but it was NULL.")
                } else {
                    _tmpExpiryDate = _tmp_2
                }
                val _tmpValueTitle: String
                _tmpValueTitle = _cursor.getString(_cursorIndexOfValueTitle)
                val _tmpSourceType: SourceType
                _tmpSourceType = __SourceType_stringToEnum(_cursor.getString(_cursorIndexOfSourceType))
                _item = ProductExpDate(_tmpId,_tmpProductId,_tmpSlofId,_tmpPlantId,_tmpStoreId,_tmpExpiryDate,_tmpValueTitle,_tmpSourceType)
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    private fun __SourceType_enumToString(_value: SourceType): String = when(_value) {
        SourceType.ProductsInventory -> "ProductsInventory"
        SourceType.ProductTrackingFactor -> "ProductTrackingFactor"
    }

    private fun __SourceType_stringToEnum(_value: String): SourceType = when(_value) {
        "ProductsInventory" -> SourceType.ProductsInventory
        "ProductTrackingFactor" -> SourceType.ProductTrackingFactor
        else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
    }

    public companion object {
        @JvmStatic
        public fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
