package app.db.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Every key here cascades, including the two lookup keys. Deleting one status or provider lookup
 * row therefore deletes all tracking rows that use it, along with rows removed when their user or
 * tour is deleted.
 */
@Entity(
   tableName = "TBL_DM_LOCATION_TRACKING",
   indices = [
      Index("FK_USER"),
      Index("FK_LKP_STATUS"),
      Index("FK_LKP_PROVIDER"),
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
         entity = TBL_GN_LOOKUP::class,
         parentColumns = ["_id"],
         childColumns = ["FK_LKP_STATUS"],
         onDelete = ForeignKey.CASCADE
      ),
      ForeignKey(
         entity = TBL_GN_LOOKUP::class,
         parentColumns = ["_id"],
         childColumns = ["FK_LKP_PROVIDER"],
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
class LocationTracking2{


}
