/*
 * Maps TBL_DM_LOCATION_TRACKING, a log of position samples for a user and a tour. Each sample has
 * a device id, coordinates, accuracy, an operation time, a description and a soft-delete flag.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * All four keys cascade, including the two into Lookup. Deleting a User2, TourEntity or Lookup row
 * therefore deletes every tracking sample that references it. Both Lookup keys point at the same
 * table and differ only by column.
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
         entity = Lookup::class,
         parentColumns = ["_id"],
         childColumns = ["FK_LKP_STATUS"],
         onDelete = ForeignKey.CASCADE
      ),
      ForeignKey(
         entity = Lookup::class,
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
/**
 * The IS_DELETED default of 0 applies only to SQL inserts that leave the column out. Room's
 * generated insert binds every field, so an entity with isDeleted = null stores NULL, not 0, and a
 * filter on IS_DELETED = 0 does not match that row.
 */
class LocationTracking2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_USER") var fkUser: Long? = null,
    @ColumnInfo(name = "FK_LKP_STATUS") var fkLkpStatus: Long? = null,
    @ColumnInfo(name = "FK_LKP_PROVIDER") var fkLkpProvider: Long? = null,
    @ColumnInfo(name = "FK_TOUR") var fkTour: Long? = null,
    @ColumnInfo(name = "DEVICE_ID") var deviceId: String? = null,
    @ColumnInfo(name = "LATITUDE") var latitude: Double? = null,
    @ColumnInfo(name = "LONGITUDE") var longitude: Double? = null,
    @ColumnInfo(name = "ACCURACY") var accuracy: Double? = null,
    @ColumnInfo(name = "OPERATION_DATE") var operationDate: Long? = null,
    @ColumnInfo(name = "IS_DELETED", defaultValue = "0") var isDeleted: Int? = null,
    @ColumnInfo(name = "DESCRIPTION") var description: String? = null
)
