package app.db.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * The server key is unique. Only deleting the tour removes assignments. The broker, store, plant,
 * status and vehicle delivery rows cannot be deleted while an assignment still points to them.
 */
@Entity(
    tableName = "TBL_DM_DISTRIBUTION_ASSIGNMENT",
    indices = [
        Index(
            value = ["SRV_PK"],
            unique = true
        ),
        Index(
            value = ["FK_MAIN_BROKER"]
        ),
        Index(
            value = ["FK_TOUR"]
        ),
        Index(
            value = ["FK_STORE"]
        ),
        Index(
            value = ["FK_PLANT"]
        ),
        Index(
            value = ["FK_LKP_STATUS"]
        ),
        Index(
            value = ["FK_VEHICLE_REPOSITORY_DELIVERY"]
        ),
    ],
    foreignKeys = [
        ForeignKey(
            entity = MainBroker2::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_MAIN_BROKER")
        ),
        ForeignKey(
            entity = TourEntity::class,
            parentColumns = ["_id"],
            childColumns = arrayOf("FK_TOUR"),
            onDelete = ForeignKey.CASCADE,
        ),
        ForeignKey(
            entity = Store::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_STORE")
        ),
        ForeignKey(
            entity = Plants::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_PLANT")
        ),
        ForeignKey(
            entity = Lookup::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_LKP_STATUS")
        ),
        ForeignKey(
            entity = VehicleRepositoryDelivery2::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_VEHICLE_REPOSITORY_DELIVERY")
        )
    ]
)
class DistributionAssignment2 {
}
