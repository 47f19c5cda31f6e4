/*
 * Room entity attaching a tour activity Lookup to a TourItem through FK_TRTM. Rows are deleted
 * with their TourItem, whether that item is deleted directly or through a tour or customer
 * cascade. The Lookup side uses NO_ACTION, and no unique index stops one activity from being
 * attached twice.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

@Entity(
    tableName = "TBL_DM_TOUR_ITEM_ACTIVITY",
    indices = [
        Index(
            value = ["FK_TRTM"]
        ),
        Index(
            value = ["FK_LKP_TOUR_ACTIVITY"]
        )
    ],
    foreignKeys = [
        ForeignKey(
            entity = TourItem::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_TRTM"),
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Lookup::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_LKP_TOUR_ACTIVITY")
        )
    ]
)
class TourItemActivity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_TRTM") var fkTrtm: Long? = null,
    @ColumnInfo(name = "FK_LKP_TOUR_ACTIVITY") var fkLkpTourActivity: Long? = null
)
