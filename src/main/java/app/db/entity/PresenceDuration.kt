/*
 * Records, in TBL_DM_PRESENCE_DURATION, the enter and exit times for one TourItem, the Location2
 * at each moment, and Int flags for entry and exit within the customer location area.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * The unique FK_TOUR_ITEM index allows one presence row per tour item, and deleting the tour item
 * deletes that row through CASCADE. The two Location2 keys have no delete action, so where foreign
 * keys are enforced a location used as an entry or exit point cannot be deleted while this row
 * exists.
 */
@Entity(
    tableName = PresenceDuration.TABLE_NAME,
    indices = [
        Index("FK_TOUR_ITEM", unique = true),
        Index("FK_ENTER_LOCATION"),
        Index("FK_EXIT_LOCATION")
    ],
    foreignKeys = [
        ForeignKey(
            entity = TourItem::class,
            parentColumns = ["_id"],
            childColumns = ["FK_TOUR_ITEM"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Location2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_ENTER_LOCATION"]
        ),
        ForeignKey(
            entity = Location2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_EXIT_LOCATION"]
        )
    ]
)
/**
 * ENTER_TIME and EXIT_TIME are stored as text, so ordering or subtracting them depends on the
 * string format of whatever writes them.
 */
class PresenceDuration(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_TOUR_ITEM") var fkTourItem: Long? = null,
    @ColumnInfo(name = "FK_ENTER_LOCATION") var fkEnterLocation: Long? = null,
    @ColumnInfo(name = "FK_EXIT_LOCATION") var fkExitLocation: Long? = null,
    @ColumnInfo(name = "ENTER_TIME") var enterTime: String? = null,
    @ColumnInfo(name = "EXIT_TIME") var exitTime: String? = null,
    @ColumnInfo(name = "ENTER_IN_CUSTOMER_LOCATION_AREA") var enterInCustomerLocationArea: Int? = null,
    @ColumnInfo(name = "EXIT_IN_CUSTOMER_LOCATION_AREA") var exitInCustomerLocationArea: Int? = null
) {
    companion object {
        const val TABLE_NAME = "TBL_DM_PRESENCE_DURATION"
    }
}
