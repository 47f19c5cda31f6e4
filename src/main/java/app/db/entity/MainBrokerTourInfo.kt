/*
 * Maps TBL_DM_MAIN_BROKER_TOUR_INF, a link table that pairs a MainBroker2 row with a TourEntity
 * row.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Both keys cascade, so a link disappears when either side is deleted. No unique index covers the
 * pair, so the same broker and tour can be linked more than once.
 */
@Entity(
    tableName = "TBL_DM_MAIN_BROKER_TOUR_INF",
    indices = [
        Index("FK_MAIN_BROKER"),
        Index("FK_TOUR")
    ],
    foreignKeys = [
        ForeignKey(
            entity = MainBroker2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_MAIN_BROKER"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = TourEntity::class,
            parentColumns = ["_id"],
            childColumns = ["FK_TOUR"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
/**
 * Only the generated id tells two link rows for the same pair apart.
 */
class MainBrokerTourInfo(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_MAIN_BROKER") var fkMainBroker: Long? = null,
    @ColumnInfo(name = "FK_TOUR") var fkTour: Long? = null
)
