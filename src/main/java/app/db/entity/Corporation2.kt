package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.Index

/**
 * SRV_PK unique: one local row per server key.
 */
@Entity(
    tableName = Corporation2.TABLE_NAME,
    indices = [
        Index("SRV_PK", unique = true)
    ]
)
class Corporation2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "IS_DELETED") var isDeleted: Int? = null
) {
    companion object {
        const val TABLE_NAME = "TBL_DM_CORPORATION"
    }
}
