package app.db.entity

import androidx.room.Entity

/**
 * Brokers are referenced by permits, requests, orders and tour info.
 */
@Entity(tableName = "TBL_DM_MAIN_BROKER")
class MainBroker2 {

}
