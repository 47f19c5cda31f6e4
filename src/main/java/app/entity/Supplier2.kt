package app.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique SRV_PK index rejects a second row with the same key, and FULL_NAME is indexed for
 * name lookups.
 */
@Entity(
    tableName = "TBL_DM_SUPPLIER",
    indices = [Index("SRV_PK", unique = true),
        Index("FULL_NAME")]
)
data class Supplier2 (
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    val id: Long = 0,

    @ColumnInfo(name = "SRV_PK")
    val srvPk: Long,

    @ColumnInfo(name = "FULL_NAME")
    val fullName: String?,

    @ColumnInfo(name = "CODE")
    val code: String?,

    @ColumnInfo(name = "IS_DELETED")
    val isDeleted: Boolean = false
)
