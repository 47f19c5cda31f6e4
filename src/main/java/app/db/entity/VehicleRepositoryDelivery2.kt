package app.db.entity

import androidx.room.Entity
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
class VehicleRepositoryDelivery2
