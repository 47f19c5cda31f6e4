package app.db.dao

import androidx.room.CoroutinesRoom
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.EntityUpsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement
import app.db.entity.RegistryValue
import java.util.concurrent.Callable
import javax.`annotation`.processing.Generated

@Generated(
    value = ["androidx.room.RoomProcessor"],
)
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class RegistryValueDaoImpl(
    __db: RoomDatabase,
) : RegistryValueDao {
    private val __db: RoomDatabase

    private val __deleteAdapterOfRegistryValue: EntityDeletionOrUpdateAdapter<RegistryValue>

    private val __upsertAdapterOfRegistryValue: EntityUpsertionAdapter<RegistryValue>

    private val updateValue: SharedSQLiteStatement
    init {
        this.__db = __db
        this.__deleteAdapterOfRegistryValue = object : EntityDeletionOrUpdateAdapter<RegistryValue>(__db) {
            protected override fun createQuery(): String = "DELETE FROM `TBL_DM_REGISTRY_VALUE` WHERE `_id` = ?"

            protected override fun bind(statement: SupportSQLiteStatement, entity: RegistryValue) {
                statement.bindLong(1, entity.valueId.toLong())
            }
        }
        this.__upsertAdapterOfRegistryValue = EntityUpsertionAdapter<RegistryValue>(object : EntityInsertionAdapter<RegistryValue>(__db) {
            protected override fun createQuery(): String = "INSERT INTO `TBL_DM_REGISTRY_VALUE` (`_id`,`VALUE`,`FK_USR`,`FK_REGN`,`CREATE_DATE`,`CHANGE_DATE`) VALUES (nullif(?, 0),?,?,?,?,?)"

            protected override fun bind(statement: SupportSQLiteStatement, entity: RegistryValue) {
                statement.bindLong(1, entity.valueId.toLong())
                statement.bindString(2, entity.value)
                val _tmpUsrFk: Int? = entity.usrFk
                if (_tmpUsrFk == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindLong(3, _tmpUsrFk.toLong())
                }
                statement.bindLong(4, entity.regnFk.toLong())
                val _tmpCreateDate: Long? = entity.createDate
                if (_tmpCreateDate == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindLong(5, _tmpCreateDate)
                }
                val _tmpChangeDate: Long? = entity.changeDate
                if (_tmpChangeDate == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindLong(6, _tmpChangeDate)
                }
            }
        }, object : EntityDeletionOrUpdateAdapter<RegistryValue>(__db) {
            protected override fun createQuery(): String = "UPDATE `TBL_DM_REGISTRY_VALUE` SET `_id` = ?,`VALUE` = ?,`FK_USR` = ?,`FK_REGN` = ?,`CREATE_DATE` = ?,`CHANGE_DATE` = ? WHERE `_id` = ?"

            protected override fun bind(statement: SupportSQLiteStatement, entity: RegistryValue) {
                statement.bindLong(1, entity.valueId.toLong())
                statement.bindString(2, entity.value)
                val _tmpUsrFk: Int? = entity.usrFk
                if (_tmpUsrFk == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindLong(3, _tmpUsrFk.toLong())
                }
                statement.bindLong(4, entity.regnFk.toLong())
                val _tmpCreateDate: Long? = entity.createDate
                if (_tmpCreateDate == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindLong(5, _tmpCreateDate)
                }
                val _tmpChangeDate: Long? = entity.changeDate
                if (_tmpChangeDate == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindLong(6, _tmpChangeDate)
                }
                statement.bindLong(7, entity.valueId.toLong())
            }
        })
        this.updateValue = object : SharedSQLiteStatement(__db) {
            public override fun createQuery(): String {
                val _query: String = "UPDATE TBL_DM_REGISTRY_VALUE SET VALUE = ? WHERE FK_REGN = ?"
                return _query
            }
        }
    }

    public override suspend fun upsertValue(value: RegistryValue): Unit = CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
        public override fun call() {
            __db.beginTransaction()
            try {
                __upsertAdapterOfRegistryValue.upsert(value)
                __db.setTransactionSuccessful()
            } finally {
                __db.endTransaction()
            }
        }
    })

    public override suspend fun updateValue(value: String, registryNodeId: Int): Unit = CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
        public override fun call() {
            val _stmt: SupportSQLiteStatement = updateValue.acquire()
            var _argIndex: Int = 1
            _stmt.bindString(_argIndex, value)
            _argIndex = 2
            _stmt.bindLong(_argIndex, registryNodeId.toLong())
            try {
                __db.beginTransaction()
                try {
                    _stmt.executeUpdateDelete()
                    __db.setTransactionSuccessful()
                } finally {
                    __db.endTransaction()
                }
            } finally {
                updateValue.release(_stmt)
            }
        }
    })

    public companion object {
        @JvmStatic
        public fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
