package app.db.entity

import androidx.room.Entity
import androidx.room.Index

/**
 * SRV_PK is unique, so repeated server keys conflict on insert.
 */
@Entity(
    tableName = "TBL_DM_SALES_AREA",
    indices = [Index(value = ["SRV_PK"], unique = true)]
)
class SalesArea2(
)
