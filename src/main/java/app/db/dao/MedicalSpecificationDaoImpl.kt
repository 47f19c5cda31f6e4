/*
 * Stores and reads medical specification rows in TBL_DM_MEDICAL_SPECIFICATION through Room. The
 * constructor builds one upsert adapter and one reusable bulk DELETE statement. The upsert adapter
 * pairs an INSERT with an UPDATE keyed on `_id`, and both bind the same sixteen entity fields to
 * the same positions. upsertMedicalSpecifications and deleteAll block and run each write in one
 * database transaction. findByProduct suspends and maps the first matching row back to an entity,
 * finding each column by name. Every entity field is written to a fixed column and read back from
 * that same column, so write positions and read columns must change together.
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
import app.entity.MedicalSpecificationEntity
import java.util.concurrent.Callable

@Suppress("UNCHECKED_CAST")
public class MedicalSpecificationDaoImpl(
    __db: RoomDatabase,
) : MedicalSpecificationDao {
    /**
     * Database handle shared by all three operations; it opens transactions, runs queries and owns
     * the compiled statements.
     */
    private val __db: RoomDatabase

    /**
     * Combines the insert and update adapters built below, so a conflicting insert can be retried
     * as an update of the existing row.
     */
    private val __upsertAdapterOfMedicalSpecificationEntity:
            EntityUpsertionAdapter<MedicalSpecificationEntity>

    /**
     * Compiled once and reused for every deleteAll call; it must be acquired before use and
     * released afterwards.
     */
    private val __deleteAllStatement: SharedSQLiteStatement

    init {
        this.__db = __db
        this.__upsertAdapterOfMedicalSpecificationEntity = EntityUpsertionAdapter<MedicalSpecificationEntity>(object :
                EntityInsertionAdapter<MedicalSpecificationEntity>(__db) {
            // `nullif(?, 0)` turns an entity id of 0 into NULL, so the database assigns the key
            // instead of storing 0; an id of 42 is written as 42.
            protected override fun createQuery(): String =
                "INSERT INTO `TBL_DM_MEDICAL_SPECIFICATION` (`_id`,`SRV_PK`,`FK_PRODUCT`,`GENERIC_CODE`,`GENERIC_NAME`,`MEDICAL_CATEGORY`,`MEDICAL_CATEGORY_NAME`,`FK_PHYSICAL_SHAPE`,`FK_SUPPLIER`,`IS_STORED_IN_FRIDGE`,`IS_UNDER_CONTROL`,`IS_CHEMOTHERAPHY`,`IS_OPIOID`,`USE_CASES`,`USE_INSTRUCTION`,`CAUTIONS`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

            // Binds by explicit 1-based position, so the order of the bind calls does not matter,
            // only that each index matches its column in the INSERT list.
            protected override fun bind(statement: SupportSQLiteStatement,
                    entity: MedicalSpecificationEntity) {
                statement.bindLong(1, entity.id)
                statement.bindLong(2, entity.srvPk)
                statement.bindLong(3, entity.productId)
                // name goes to position 5 (GENERIC_NAME) and code to position 4 (GENERIC_CODE);
                // every nullable field binds SQL NULL when it is null.
                val _tmpName: String? = entity.name
                if (_tmpName == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindString(5, _tmpName)
                }
                val _tmpCode: String? = entity.code
                if (_tmpCode == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindString(4, _tmpCode)
                }
                // order is an Int stored in MEDICAL_CATEGORY and widened to a long for binding;
                // unit goes to MEDICAL_CATEGORY_NAME.
                val _tmpOrder: Int? = entity.order
                if (_tmpOrder == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindLong(6, _tmpOrder.toLong())
                }
                val _tmpUnit: String? = entity.unit
                if (_tmpUnit == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindString(7, _tmpUnit)
                }
                // supplierId is written to position 8, FK_PHYSICAL_SHAPE, and physicalShapeId to
                // position 9, FK_SUPPLIER; findByProduct reads them back from those same columns.
                val _tmpSupplierId: Long? = entity.supplierId
                if (_tmpSupplierId == null) {
                    statement.bindNull(8)
                } else {
                    statement.bindLong(8, _tmpSupplierId)
                }
                val _tmpPhysicalShapeId: Long? = entity.physicalShapeId
                if (_tmpPhysicalShapeId == null) {
                    statement.bindNull(9)
                } else {
                    statement.bindLong(9, _tmpPhysicalShapeId)
                }
                // Booleans are stored as integers: true binds 1 and false binds 0, into
                // IS_STORED_IN_FRIDGE, IS_UNDER_CONTROL, IS_CHEMOTHERAPHY and IS_OPIOID in that
                // order.
                val _tmp: Int = if (entity.isFrozen) 1 else 0
                statement.bindLong(10, _tmp.toLong())
                val _tmp_1: Int = if (entity.isSterile) 1 else 0
                statement.bindLong(11, _tmp_1.toLong())
                val _tmp_2: Int = if (entity.isImported) 1 else 0
                statement.bindLong(12, _tmp_2.toLong())
                val _tmp_3: Int = if (entity.isRequired) 1 else 0
                statement.bindLong(13, _tmp_3.toLong())
                // remark, label and note fill USE_CASES, USE_INSTRUCTION and CAUTIONS.
                val _tmpRemark: String? = entity.remark
                if (_tmpRemark == null) {
                    statement.bindNull(14)
                } else {
                    statement.bindString(14, _tmpRemark)
                }
                val _tmpLabel: String? = entity.label
                if (_tmpLabel == null) {
                    statement.bindNull(15)
                } else {
                    statement.bindString(15, _tmpLabel)
                }
                val _tmpNote: String? = entity.note
                if (_tmpNote == null) {
                    statement.bindNull(16)
                } else {
                    statement.bindString(16, _tmpNote)
                }
            }
        }, object : EntityDeletionOrUpdateAdapter<MedicalSpecificationEntity>(__db) {
            // The UPDATE form used when an insert conflicts. It rewrites every column of the row
            // whose `_id` matches, including `_id` itself.
            protected override fun createQuery(): String =
                "UPDATE `TBL_DM_MEDICAL_SPECIFICATION` SET `_id` = ?,`SRV_PK` = ?,`FK_PRODUCT` = ?,`GENERIC_CODE` = ?,`GENERIC_NAME` = ?,`MEDICAL_CATEGORY` = ?,`MEDICAL_CATEGORY_NAME` = ?,`FK_PHYSICAL_SHAPE` = ?,`FK_SUPPLIER` = ?,`IS_STORED_IN_FRIDGE` = ?,`IS_UNDER_CONTROL` = ?,`IS_CHEMOTHERAPHY` = ?,`IS_OPIOID` = ?,`USE_CASES` = ?,`USE_INSTRUCTION` = ?,`CAUTIONS` = ? WHERE `_id` = ?"

            // Positions 1 to 16 follow the insert binding exactly. Position 17 is the WHERE key,
            // so this update has one more parameter than the insert.
            protected override fun bind(statement: SupportSQLiteStatement,
                    entity: MedicalSpecificationEntity) {
                statement.bindLong(1, entity.id)
                statement.bindLong(2, entity.srvPk)
                statement.bindLong(3, entity.productId)
                val _tmpName: String? = entity.name
                if (_tmpName == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindString(5, _tmpName)
                }
                val _tmpCode: String? = entity.code
                if (_tmpCode == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindString(4, _tmpCode)
                }
                val _tmpOrder: Int? = entity.order
                if (_tmpOrder == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindLong(6, _tmpOrder.toLong())
                }
                val _tmpUnit: String? = entity.unit
                if (_tmpUnit == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindString(7, _tmpUnit)
                }
                val _tmpSupplierId: Long? = entity.supplierId
                if (_tmpSupplierId == null) {
                    statement.bindNull(8)
                } else {
                    statement.bindLong(8, _tmpSupplierId)
                }
                val _tmpPhysicalShapeId: Long? = entity.physicalShapeId
                if (_tmpPhysicalShapeId == null) {
                    statement.bindNull(9)
                } else {
                    statement.bindLong(9, _tmpPhysicalShapeId)
                }
                val _tmp: Int = if (entity.isFrozen) 1 else 0
                statement.bindLong(10, _tmp.toLong())
                val _tmp_1: Int = if (entity.isSterile) 1 else 0
                statement.bindLong(11, _tmp_1.toLong())
                val _tmp_2: Int = if (entity.isImported) 1 else 0
                statement.bindLong(12, _tmp_2.toLong())
                val _tmp_3: Int = if (entity.isRequired) 1 else 0
                statement.bindLong(13, _tmp_3.toLong())
                val _tmpRemark: String? = entity.remark
                if (_tmpRemark == null) {
                    statement.bindNull(14)
                } else {
                    statement.bindString(14, _tmpRemark)
                }
                val _tmpLabel: String? = entity.label
                if (_tmpLabel == null) {
                    statement.bindNull(15)
                } else {
                    statement.bindString(15, _tmpLabel)
                }
                val _tmpNote: String? = entity.note
                if (_tmpNote == null) {
                    statement.bindNull(16)
                } else {
                    statement.bindString(16, _tmpNote)
                }
                // The same id fills SET `_id` at position 1 and the WHERE clause, so an update
                // never moves a row to a different key.
                statement.bindLong(17, entity.id)
            }
        })
        // Deletes every row without a WHERE clause, so the table is emptied whatever its contents.
        this.__deleteAllStatement = object : SharedSQLiteStatement(__db) {
            public override fun createQuery(): String =
                "delete from TBL_DM_MEDICAL_SPECIFICATION"
        }
    }

    /**
     * Writes the whole list in one transaction, so an exception during any entity rolls back the
     * entire batch. The returned list comes from the adapter, one entry per input entity in input
     * order; an empty input gives an empty list.
     */
    public override fun upsertMedicalSpecifications(medicalSpecificationList:
            List<MedicalSpecificationEntity>): List<Long> {
        // This blocking method must not be called from inside a suspending Room transaction; Room
        // checks this before opening its own transaction.
        __db.assertNotSuspendingTransaction()
        __db.beginTransaction()
        try {
            val _result: List<Long> =
                    __upsertAdapterOfMedicalSpecificationEntity.upsertAndReturnIdsList(medicalSpecificationList)
            // Marking success must come before endTransaction; if an exception skips this line,
            // endTransaction rolls back every row written in this call.
            __db.setTransactionSuccessful()
            return _result
        } finally {
            // Runs on success and on failure, so the transaction is always closed.
            __db.endTransaction()
        }
    }

    public override fun deleteAll() {
        __db.assertNotSuspendingTransaction()
        // Borrows the shared compiled statement; the outer finally returns it even when the delete
        // or the transaction throws.
        val _stmt: SupportSQLiteStatement = __deleteAllStatement.acquire()
        try {
            // The transaction opens after the statement is acquired and closes before the
            // statement is released; this nesting keeps each resource paired with its own cleanup.
            __db.beginTransaction()
            try {
                _stmt.executeUpdateDelete()
                __db.setTransactionSuccessful()
            } finally {
                __db.endTransaction()
            }
        } finally {
            __deleteAllStatement.release(_stmt)
        }
    }

    /**
     * Suspends while Room runs the query off the caller's thread. It returns the first row whose
     * FK_PRODUCT equals productId and throws IllegalStateException when no row matches.
     */
    public override suspend fun findByProduct(productId: Long): MedicalSpecificationEntity {
        val _sql: String =
                "SELECT * FROM TBL_DM_MEDICAL_SPECIFICATION WHERE TBL_DM_MEDICAL_SPECIFICATION.FK_PRODUCT = ?"
        // Takes a pooled query object sized for one bind argument; it is released in the finally
        // block after the cursor closes.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, productId)
        // The signal lets the running query be abandoned if the calling coroutine is cancelled.
        val _cancellationSignal: CancellationSignal? = createCancellationSignal()
        // `false` means the query runs without wrapping it in a transaction, since it is a single
        // read.
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<MedicalSpecificationEntity> {
            public override fun call(): MedicalSpecificationEntity {
                val _cursor: Cursor = query(__db, _statement, false, null)
                try {
                    // Each index is looked up by column name, so `SELECT *` column order does not
                    // matter. A missing column throws instead of yielding -1.
                    val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "_id")
                    val _cursorIndexOfSrvPk: Int = getColumnIndexOrThrow(_cursor, "SRV_PK")
                    val _cursorIndexOfProductId: Int = getColumnIndexOrThrow(_cursor, "FK_PRODUCT")
                    val _cursorIndexOfCode: Int = getColumnIndexOrThrow(_cursor, "GENERIC_CODE")
                    val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "GENERIC_NAME")
                    val _cursorIndexOfOrder: Int = getColumnIndexOrThrow(_cursor,
                            "MEDICAL_CATEGORY")
                    val _cursorIndexOfUnit: Int = getColumnIndexOrThrow(_cursor,
                            "MEDICAL_CATEGORY_NAME")
                    val _cursorIndexOfSupplierId: Int = getColumnIndexOrThrow(_cursor,
                            "FK_PHYSICAL_SHAPE")
                    val _cursorIndexOfPhysicalShapeId: Int = getColumnIndexOrThrow(_cursor,
                            "FK_SUPPLIER")
                    val _cursorIndexOfIsFrozen: Int = getColumnIndexOrThrow(_cursor,
                            "IS_STORED_IN_FRIDGE")
                    val _cursorIndexOfIsSterile: Int = getColumnIndexOrThrow(_cursor,
                            "IS_UNDER_CONTROL")
                    val _cursorIndexOfIsImported: Int = getColumnIndexOrThrow(_cursor,
                            "IS_CHEMOTHERAPHY")
                    val _cursorIndexOfIsRequired: Int = getColumnIndexOrThrow(_cursor, "IS_OPIOID")
                    val _cursorIndexOfRemark: Int = getColumnIndexOrThrow(_cursor, "USE_CASES")
                    val _cursorIndexOfLabel: Int = getColumnIndexOrThrow(_cursor, "USE_INSTRUCTION")
                    val _cursorIndexOfNote: Int = getColumnIndexOrThrow(_cursor, "CAUTIONS")
                    val _result: MedicalSpecificationEntity
                    // Only the first row is read; any further rows matching the same product are
                    // ignored.
                    if (_cursor.moveToFirst()) {
                        val _tmpId: Long
                        _tmpId = _cursor.getLong(_cursorIndexOfId)
                        val _tmpSrvPk: Long
                        _tmpSrvPk = _cursor.getLong(_cursorIndexOfSrvPk)
                        val _tmpProductId: Long
                        _tmpProductId = _cursor.getLong(_cursorIndexOfProductId)
                        // Nullable columns are checked with isNull first, because getString or
                        // getInt on a NULL column would not return null.
                        val _tmpCode: String?
                        if (_cursor.isNull(_cursorIndexOfCode)) {
                            _tmpCode = null
                        } else {
                            _tmpCode = _cursor.getString(_cursorIndexOfCode)
                        }
                        val _tmpName: String?
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName)
                        }
                        val _tmpOrder: Int?
                        if (_cursor.isNull(_cursorIndexOfOrder)) {
                            _tmpOrder = null
                        } else {
                            _tmpOrder = _cursor.getInt(_cursorIndexOfOrder)
                        }
                        val _tmpUnit: String?
                        if (_cursor.isNull(_cursorIndexOfUnit)) {
                            _tmpUnit = null
                        } else {
                            _tmpUnit = _cursor.getString(_cursorIndexOfUnit)
                        }
                        val _tmpSupplierId: Long?
                        if (_cursor.isNull(_cursorIndexOfSupplierId)) {
                            _tmpSupplierId = null
                        } else {
                            _tmpSupplierId = _cursor.getLong(_cursorIndexOfSupplierId)
                        }
                        val _tmpPhysicalShapeId: Long?
                        if (_cursor.isNull(_cursorIndexOfPhysicalShapeId)) {
                            _tmpPhysicalShapeId = null
                        } else {
                            _tmpPhysicalShapeId = _cursor.getLong(_cursorIndexOfPhysicalShapeId)
                        }
                        val _tmpIsFrozen: Boolean
                        val _tmp: Int
                        // Any non-zero stored integer reads as true, so a stored 1 or 2 gives true
                        // and only 0 gives false.
                        _tmp = _cursor.getInt(_cursorIndexOfIsFrozen)
                        _tmpIsFrozen = _tmp != 0
                        val _tmpIsSterile: Boolean
                        val _tmp_1: Int
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSterile)
                        _tmpIsSterile = _tmp_1 != 0
                        val _tmpIsImported: Boolean
                        val _tmp_2: Int
                        _tmp_2 = _cursor.getInt(_cursorIndexOfIsImported)
                        _tmpIsImported = _tmp_2 != 0
                        val _tmpIsRequired: Boolean
                        val _tmp_3: Int
                        _tmp_3 = _cursor.getInt(_cursorIndexOfIsRequired)
                        _tmpIsRequired = _tmp_3 != 0
                        val _tmpRemark: String?
                        if (_cursor.isNull(_cursorIndexOfRemark)) {
                            _tmpRemark = null
                        } else {
                            _tmpRemark = _cursor.getString(_cursorIndexOfRemark)
                        }
                        val _tmpLabel: String?
                        if (_cursor.isNull(_cursorIndexOfLabel)) {
                            _tmpLabel = null
                        } else {
                            _tmpLabel = _cursor.getString(_cursorIndexOfLabel)
                        }
                        val _tmpNote: String?
                        if (_cursor.isNull(_cursorIndexOfNote)) {
                            _tmpNote = null
                        } else {
                            _tmpNote = _cursor.getString(_cursorIndexOfNote)
                        }
                        _result = MedicalSpecificationEntity(_tmpId,_tmpProductId,_tmpSrvPk,_tmpName,_tmpCode,_tmpOrder,_tmpUnit,_tmpSupplierId,_tmpPhysicalShapeId,_tmpIsFrozen,_tmpIsSterile,_tmpIsImported,_tmpIsRequired,_tmpRemark,_tmpLabel,_tmpNote)
                    } else {
                        // Throws IllegalStateException through Kotlin's error() when no row
                        // matches; callers of findByProduct see this exception rather than a null
                        // result.
                        error("The query result was empty, but expected a single row to return a NON-NULL object of type <com.sg.norsalor.refactor.local.database_model.TBL_DM_MEDICAL_SPECIFICATION>.")
                    }
                    return _result
                } finally {
                    // Closes the cursor and returns the pooled query on every exit, including the
                    // empty-result exception above.
                    _cursor.close()
                    _statement.release()
                }
            }
        })
    }

    /**
     * The empty dependency list means this DAO needs no type converters.
     */
    public companion object {
        @JvmStatic
        public fun getDependencies(): List<Class<*>> = emptyList()
    }
}
