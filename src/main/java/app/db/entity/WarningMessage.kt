package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo

/**
 * No indices or foreign keys are declared here, so rows are independent of other tables.
 */
@Entity(tableName = "TBL_DM_WARNING_MESSAGE")
class WarningMessage(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null,
    @ColumnInfo(name = "TEXT") var text: String? = null
)
