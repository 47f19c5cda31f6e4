package app.db.entity

import androidx.room.Entity

/**
 * Room entity mapped to TBL_DM_CUSTOMER_SURVEY; it declares no foreign keys or indices.
 */
@Entity(tableName = "TBL_DM_CUSTOMER_SURVEY")
class GarlaToEntity
