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
import app.entity.ExpDateCriticalInterval
import java.util.concurrent.Callable
import javax.annotation.processing.Generated

@Generated(
    value = ["androidx.room.RoomProcessor"],
)
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class CriticalIntervalDaoImpl(
    __db: RoomDatabase,
) : CriticalIntervalDao {
    private val __db: RoomDatabase

    private val __upsertAdapterOfExpDateCriticalInterval:
            EntityUpsertionAdapter<ExpDateCriticalInterval>

    private val __preparedStmtOfDeleteAllCriticalIntervals: SharedSQLiteStatement
    init {
        this.__db = __db
        this.__upsertAdapterOfExpDateCriticalInterval =
                EntityUpsertionAdapter<ExpDateCriticalInterval>(object :
                EntityInsertionAdapter<ExpDateCriticalInterval>(__db) {
            protected override fun createQuery(): String =
                "INSERT INTO `TBL_DM_PRODUCT_EXP_DATE_CRITICAL_INTERVAL` (`_id`,`FROM`,`TO`,`COLOR`) VALUES (nullif(?, 0),?,?,?)"

            protected override fun bind(statement: SupportSQLiteStatement,
                    entity: ExpDateCriticalInterval) {
                statement.bindLong(1, entity.id)
                if (entity.from == null) {
                    statement.bindNull(2)
                } else {
                    statement.bindLong(2, entity.from)
                }
                if (entity.to == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindLong(3, entity.to)
                }
                if (entity.color == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindString(4, entity.color)
                }
            }
        }, object : EntityDeletionOrUpdateAdapter<ExpDateCriticalInterval>(__db) {
            protected override fun createQuery(): String =
                "UPDATE `TBL_DM_PRODUCT_EXP_DATE_CRITICAL_INTERVAL` SET `_id` = ?,`FROM` = ?,`TO` = ?,`COLOR` = ? WHERE `_id` = ?"

            protected override fun bind(statement: SupportSQLiteStatement,
                    entity: ExpDateCriticalInterval) {
                statement.bindLong(1, entity.id)
                if (entity.from == null) {
                    statement.bindNull(2)
                } else {
                    statement.bindLong(2, entity.from)
                }
                if (entity.to == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindLong(3, entity.to)
                }
                if (entity.color == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindString(4, entity.color)
                }
                statement.bindLong(5, entity.id)
            }
        })
        this.__preparedStmtOfDeleteAllCriticalIntervals = object : SharedSQLiteStatement(__db) {
            public override fun createQuery(): String = "DELETE FROM TBL_DM_PRODUCT_EXP_DATE_CRITICAL_INTERVAL"
        }
    }

    public override fun upsertCriticalIntervals(criticalIntervals: List<ExpDateCriticalInterval>):
            Unit {
        __db.assertNotSuspendingTransaction()
        __db.beginTransaction()
        try {
            __upsertAdapterOfExpDateCriticalInterval.upsert(criticalIntervals)
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    public override fun deleteAllCriticalIntervals(): Unit {
        __db.assertNotSuspendingTransaction()
        val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteAllCriticalIntervals.acquire()
        try {
            __db.beginTransaction()
            try {
                _stmt.executeUpdateDelete()
                __db.setTransactionSuccessful()
            } finally {
                __db.endTransaction()
            }
        } finally {
            __preparedStmtOfDeleteAllCriticalIntervals.release(_stmt)
        }
    }

    public override suspend fun findAllCriticalIntervals(): List<ExpDateCriticalInterval> {
        val _sql: String = "SELECT * FROM TBL_DM_PRODUCT_EXP_DATE_CRITICAL_INTERVAL"
        val _statement: RoomSQLiteQuery = acquire(_sql, 0)
        val _cancellationSignal: CancellationSignal? = createCancellationSignal()
        return execute(__db, false, _cancellationSignal, object : Callable<List<ExpDateCriticalInterval>> {
            public override fun call(): List<ExpDateCriticalInterval> {
                val _cursor: Cursor = query(__db, _statement, false, null)
                try {
                    val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "_id")
                    val _cursorIndexOfFrom: Int = getColumnIndexOrThrow(_cursor, "FROM")
                    val _cursorIndexOfTo: Int = getColumnIndexOrThrow(_cursor, "TO")
                    val _cursorIndexOfColor: Int = getColumnIndexOrThrow(_cursor, "COLOR")
                    val _result: MutableList<ExpDateCriticalInterval> = mutableListOf()
                    while (_cursor.moveToNext()) {
                        val _item: ExpDateCriticalInterval
                        val _tmpId: Long
                        _tmpId = _cursor.getLong(_cursorIndexOfId)
                        val _tmpFrom: Long?
                        if (_cursor.isNull(_cursorIndexOfFrom)) {
                            _tmpFrom = null
                        } else {
                            _tmpFrom = _cursor.getLong(_cursorIndexOfFrom)
                        }
                        val _tmpTo: Long?
                        if (_cursor.isNull(_cursorIndexOfTo)) {
                            _tmpTo = null
                        } else {
                            _tmpTo = _cursor.getLong(_cursorIndexOfTo)
                        }
                        val _tmpColor: String?
                        if (_cursor.isNull(_cursorIndexOfColor)) {
                            _tmpColor = null
                        } else {
                            _tmpColor = _cursor.getString(_cursorIndexOfColor)
                        }
                        _item = ExpDateCriticalInterval(_tmpId,_tmpFrom,_tmpTo,_tmpColor)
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

    public companion object {
        @JvmStatic
        public fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
