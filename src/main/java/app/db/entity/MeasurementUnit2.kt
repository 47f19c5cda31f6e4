package app.db.entity

import androidx.room.Entity
import androidx.room.Index

/**
 * SRV_PK is unique, so a server record maps to one local row.
 */
@Entity(tableName = "TBL_DM_MEASUREMENT_UNIT",
      indices = [Index("SRV_PK", unique = true)])
class MeasurementUnit2 {


}
