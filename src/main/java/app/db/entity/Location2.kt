/*
 * Maps TBL_DM_LOCATION, one position fix per row. It holds latitude, longitude and accuracy, a
 * status and a provider from Lookup, an optional ErrorMessage2 reference, change and create times,
 * and a GUID.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * None of the three keys cascades, so a Lookup or ErrorMessage2 row cannot be deleted while a
 * location points to it. In the other direction, Order2 and PelriVoRequest2 cascade on
 * FK_LOCATION, so deleting a Location2 row also deletes the orders and requests that use it.
 */
@Entity(
   tableName = "TBL_DM_LOCATION",
   indices = [
      Index("FK_LKP_STATUS"),
      Index("FK_SRV_ERR"),
      Index("FK_LKP_PROVIDER")
   ],
   foreignKeys = [
      ForeignKey(
         entity = Lookup::class,
         parentColumns = ["_id"],
         childColumns = ["FK_LKP_STATUS"]
      ),
      ForeignKey(
         entity = ErrorMessage2::class,
         parentColumns = ["_id"],
         childColumns = ["FK_SRV_ERR"]
      ),
      ForeignKey(
         entity = Lookup::class,
         parentColumns = ["_id"],
         childColumns = ["FK_LKP_PROVIDER"]
      )
   ]
)
/**
 * GUID carries no index or unique constraint, so duplicates are not rejected.
 */
class Location2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_LKP_STATUS") var fkLkpStatus: Long? = null,
    @ColumnInfo(name = "FK_SRV_ERR") var fkSrvErr: Long? = null,
    @ColumnInfo(name = "FK_LKP_PROVIDER") var fkLkpProvider: Long? = null,
    @ColumnInfo(name = "LATITUDE") var latitude: Double? = null,
    @ColumnInfo(name = "LONGITUDE") var longitude: Double? = null,
    @ColumnInfo(name = "ACCURACY") var accuracy: Double? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null,
    @ColumnInfo(name = "GUID") var guid: String? = null
)
