package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Deleting a tour removes its deliveries, and that delete cascades on to their containers and
 * products. A referenced status lookup blocks its own deletion.
 */
@Entity(
    tableName = "TBL_DM_VEHICLE_REPOSITORY_DELIVERY",
    indices = [
        Index(value = ["FK_LKP_STATUS"]),
        Index(value = ["FK_TOUR"])
    ],
    foreignKeys = [
        ForeignKey(
            entity = Lookup::class,
            parentColumns = ["_id"],
            childColumns = ["FK_LKP_STATUS"]
        ),
        ForeignKey(
            entity = TourEntity::class,
            parentColumns = ["_id"],
            childColumns = ["FK_TOUR"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
class VehicleRepositoryDelivery2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_LKP_STATUS") var fkLkpStatus: Long? = null,
    @ColumnInfo(name = "FK_TOUR") var fkTour: Long? = null
)
