/*
 * Maps TBL_DM_MEASUREMENT_UNIT, named units with active and soft-delete flags.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.Index

/**
 * SRV_PK is unique, so a second unit with the same server key fails to insert unless the insert
 * sets a conflict strategy. Rows with a null SRV_PK are not limited.
 */
@Entity(tableName = "TBL_DM_MEASUREMENT_UNIT",
      indices = [Index("SRV_PK", unique = true)])
class MeasurementUnit2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "NAME") var name: String? = null,
    @ColumnInfo(name = "IS_ACTIVE") var isActive: Int? = null,
    @ColumnInfo(name = "IS_DELETED", defaultValue = "0") var isDeleted: Int? = null
)
