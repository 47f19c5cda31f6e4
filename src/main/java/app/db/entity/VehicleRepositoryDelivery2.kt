/*
 * Maps one delivery record for a TourEntity tour, with status, dates, type, plant and vehicle
 * details; VehicleRepositoryDeliveryContainer2 and VehicleRepositoryDeliveryProduct2 rows hang
 * under it.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Deleting the tour deletes its deliveries and, through the child tables' cascades, their
 * containers, products and product amounts. A referenced Lookup status row can't be deleted.
 * FK_LKP_PLANT carries no constraint or index, so it isn't checked.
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
    @ColumnInfo(name = "FK_TOUR") var fkTour: Long? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null,
    @ColumnInfo(name = "DELIVERY_DATE") var deliveryDate: Long? = null,
    @ColumnInfo(name = "DELIVERY_TYPE") var deliveryType: Int? = null,
    @ColumnInfo(name = "FK_LKP_PLANT") var fkLkpPlant: Long? = null,
    @ColumnInfo(name = "VEHICLE_ID") var vehicleId: String? = null,
    @ColumnInfo(name = "VEHICLE_NUMBER") var vehicleNumber: String? = null
)
