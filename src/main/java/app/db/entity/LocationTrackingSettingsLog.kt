/*
 * Maps TBL_DM_LOCATION_TRACKING_SETTINGS_LOG, rows that record a LAST_SESSION value, an online
 * flag and a start time for a user and a tour, with a soft-delete flag.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Both keys cascade, so deleting the User2 or TourEntity row also removes these log rows.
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
/**
 * No constraint makes the pair (FK_USER, FK_TOUR) unique, so one pair can have several rows. As in
 * LocationTracking2, a null isDeleted is written as NULL rather than the default 0.
 */
class LocationTrackingSettingsLog(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_USER") var fkUser: Long? = null,
    @ColumnInfo(name = "FK_TOUR") var fkTour: Long? = null,
    @ColumnInfo(name = "LAST_SESSION") var lastSession: Long? = null,
    @ColumnInfo(name = "IS_ONLINE") var isOnline: Int? = null,
    @ColumnInfo(name = "START_TIME") var startTime: Long? = null,
    @ColumnInfo(name = "IS_DELETED", defaultValue = "0") var isDeleted: Int? = null
)
