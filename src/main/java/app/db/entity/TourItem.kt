package app.db.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Tour items are deleted with their tour or their customer. The address and server error
 * references have no cascade, so those rows cannot be deleted while tour items still point to
 * them.
 */
@Entity(
    tableName = "TBL_DM_TOUR_ITEM",
    indices = [
        Index(
            value = ["FK_TOUR"]
        ),
        Index(
            value = ["FK_CSMR_ADDR"]
        ),
        Index(
            value = ["FK_SRV_ERR"]
        ),
        Index(
            value = ["FK_CSMR"]
        ),
    ],
    foreignKeys = [
        ForeignKey(
            entity = TourEntity::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_TOUR"),
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Address::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_CSMR_ADDR")
        ),
        ForeignKey(
            entity = ErrorMessage2::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_SRV_ERR")
        ),
        ForeignKey(
            entity = Customer2::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_CSMR"),
            onDelete = ForeignKey.CASCADE
        ),
    ]
)
class TourItem {
}
