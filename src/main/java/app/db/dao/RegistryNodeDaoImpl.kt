package app.db.dao

import android.database.Cursor
import android.os.CancellationSignal
import androidx.room.CoroutinesRoom
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.EntityUpsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.createCancellationSignal
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import app.db.entity.RegistryNode
import java.util.concurrent.Callable
import javax.`annotation`.processing.Generated

@Generated(
    value = ["androidx.room.RoomProcessor"],
)
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class RegistryNodeDaoImpl(
    __db: RoomDatabase,
) : RegistryNodeDao {
    private val __db: RoomDatabase

    private val __deleteAdapterOfRegistryNode: EntityDeletionOrUpdateAdapter<RegistryNode>

    private val __upsertAdapterOfRegistryNode: EntityUpsertionAdapter<RegistryNode>
    init {
        this.__db = __db
        this.__deleteAdapterOfRegistryNode = object : EntityDeletionOrUpdateAdapter<RegistryNode>(__db) {
            protected override fun createQuery(): String = "DELETE FROM `TBL_DM_REGISTRY_NODE` WHERE `_id` = ?"

            protected override fun bind(statement: SupportSQLiteStatement, entity: RegistryNode) {
                statement.bindLong(1, entity.nodeId.toLong())
            }
        }
        this.__upsertAdapterOfRegistryNode = EntityUpsertionAdapter<RegistryNode>(object : EntityInsertionAdapter<RegistryNode>(__db) {
            protected override fun createQuery(): String = "INSERT INTO `TBL_DM_REGISTRY_NODE` (`_id`,`NAME`,`CREATE_DATE`,`CHANGE_DATE`) VALUES (nullif(?, 0),?,?,?)"

            protected override fun bind(statement: SupportSQLiteStatement, entity: RegistryNode) {
                statement.bindLong(1, entity.nodeId.toLong())
                statement.bindString(2, entity.name)
                val _tmpCreateDate: Long? = entity.createDate
                if (_tmpCreateDate == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindLong(3, _tmpCreateDate)
                }
                val _tmpChangeDate: Long? = entity.changeDate
                if (_tmpChangeDate == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindLong(4, _tmpChangeDate)
                }
            }
        }, object : EntityDeletionOrUpdateAdapter<RegistryNode>(__db) {
            protected override fun createQuery(): String = "UPDATE `TBL_DM_REGISTRY_NODE` SET `_id` = ?,`NAME` = ?,`CREATE_DATE` = ?,`CHANGE_DATE` = ? WHERE `_id` = ?"

            protected override fun bind(statement: SupportSQLiteStatement, entity: RegistryNode) {
                statement.bindLong(1, entity.nodeId.toLong())
                statement.bindString(2, entity.name)
                val _tmpCreateDate: Long? = entity.createDate
                if (_tmpCreateDate == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindLong(3, _tmpCreateDate)
                }
                val _tmpChangeDate: Long? = entity.changeDate
                if (_tmpChangeDate == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindLong(4, _tmpChangeDate)
                }
                statement.bindLong(5, entity.nodeId.toLong())
            }
        })
    }

    public override suspend fun upsertRegistryNodes(nodes: List<RegistryNode>): Unit = CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
        public override fun call() {
            __db.beginTransaction()
            try {
                __upsertAdapterOfRegistryNode.upsert(nodes)
                __db.setTransactionSuccessful()
            } finally {
                __db.endTransaction()
            }
        }
    })

    public override suspend fun findIdByName(name: String?): Int {
        val _sql: String = "SELECT _id FROM TBL_DM_REGISTRY_NODE WHERE name = ?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex: Int = 1
        if (name == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindString(_argIndex, name)
        }
        val _cancellationSignal: CancellationSignal? = createCancellationSignal()
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<Int> {
            public override fun call(): Int {
                val _cursor: Cursor = query(__db, _statement, false, null)
                try {
                    val _result: Int
                    if (_cursor.moveToFirst()) {
                        val _tmp: Int
                        _tmp = _cursor.getInt(0)
                        _result = _tmp
                    } else {
                        _result = 0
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
