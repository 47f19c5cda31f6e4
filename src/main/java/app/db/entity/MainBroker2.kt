package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo

/**
 * Brokers are referenced by permits, requests, orders and tour info.
 */
@Entity(tableName = "TBL_DM_MAIN_BROKER")
class MainBroker2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0
)
