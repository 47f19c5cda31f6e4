package app.db.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Log rows belong to a user and a tour, and deleting either one removes its log rows.
 */
@Entity(
   tableName = "TBL_DM_LOCATION_TRACKING_SETTINGS_LOG",
   indices = [
      Index("FK_USER"),
      Index("FK_TOUR"),
   ],
   foreignKeys = [
      ForeignKey(
         entity = User2::class,
         parentColumns = ["_id"],
         childColumns = ["FK_USER"],
         onDelete = ForeignKey.CASCADE
      ),
      ForeignKey(
         entity = TourEntity::class,
         parentColumns = ["_id"],
         childColumns = ["FK_TOUR"],
         onDelete = ForeignKey.CASCADE
      ),
   ]
)
class LocationTrackingSettingsLog {


}
