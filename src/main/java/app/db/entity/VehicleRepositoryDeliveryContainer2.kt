/*
 * Maps one container line of a VehicleRepositoryDelivery2 delivery: which Container2, in which
 * MeasurementUnit2 and for which MainBroker2, with an amount and a total quantity.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Only the delivery key cascades, so deleting the delivery removes its container lines, while a
 * referenced MainBroker2, Container2 or MeasurementUnit2 row can't be deleted. No unique index
 * covers delivery and container together, so the same container may appear on one delivery more
 * than once.
 */
@Entity(
    tableName = "TBL_DM_VEHICLE_REPOSITORY_DELIVERY_CONTAINER",
    indices = [
        Index(value = ["FK_MAIN_BROKER"]),
        Index(value = ["FK_VEHICLE_REPOSITORY_DELIVERY"]),
        Index(value = ["FK_CONTAINER"]),
        Index(value = ["FK_MEUN"])
    ],
    foreignKeys = [
        ForeignKey(
            entity = MainBroker2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_MAIN_BROKER"]
        ),
        ForeignKey(
            entity = VehicleRepositoryDelivery2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_VEHICLE_REPOSITORY_DELIVERY"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Container2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_CONTAINER"]
        ),
        ForeignKey(
            entity = MeasurementUnit2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_MEUN"]
        )
    ]
)
/**
 * AMOUNT and TOTAL_QUANTITY are separate nullable Doubles, and neither is derived from the other
 * here.
 */
class VehicleRepositoryDeliveryContainer2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_MAIN_BROKER") var fkMainBroker: Long? = null,
    @ColumnInfo(name = "FK_VEHICLE_REPOSITORY_DELIVERY") var fkVehicleRepositoryDelivery: Long? = null,
    @ColumnInfo(name = "FK_CONTAINER") var fkContainer: Long? = null,
    @ColumnInfo(name = "FK_MEUN") var fkMeun: Long? = null,
    @ColumnInfo(name = "AMOUNT") var amount: Double? = null,
    @ColumnInfo(name = "TOTAL_QUANTITY") var totalQuantity: Double? = null
)
