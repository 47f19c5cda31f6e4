package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo

/**
 * Room entity mapped to TBL_DM_CUSTOMER_SURVEY; it declares no foreign keys or indices.
 */
@Entity(tableName = "TBL_DM_CUSTOMER_SURVEY")
class GarlaToEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0
)
