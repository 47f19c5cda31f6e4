/*
 * Maps one product on a VehicleRepositoryDelivery2 delivery, with its MainBroker2 and tracking
 * factor collection; its quantities live in VhclRpstryDlvryPrdtAmount rows that point here.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Deleting the delivery removes its product rows, and that cascade continues into their
 * VhclRpstryDlvryPrdtAmount rows. The MainBroker2, Product2 and TrackingFactorCollection2 keys use
 * NO_ACTION, so those parents can't be deleted while referenced. Nothing makes a product unique
 * within a delivery.
 */
@Entity(
    tableName = "TBL_DM_VEHICLE_REPOSITORY_DELIVERY_PRODUCT",
    indices = [
        Index(value = ["FK_MAIN_BROKER"]),
        Index(value = ["FK_VEHICLE_REPOSITORY_DELIVERY"]),
        Index(value = ["FK_PRODUCT"]),
        Index(value = ["FK_TRACKING_FACTOR_COLLECTION"])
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
            entity = Product2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PRODUCT"]
        ),
        ForeignKey(
            entity = TrackingFactorCollection2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_TRACKING_FACTOR_COLLECTION"]
        )
    ]
)
class VehicleRepositoryDeliveryProduct2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_MAIN_BROKER") var fkMainBroker: Long? = null,
    @ColumnInfo(name = "FK_VEHICLE_REPOSITORY_DELIVERY") var fkVehicleRepositoryDelivery: Long? = null,
    @ColumnInfo(name = "FK_PRODUCT") var fkProduct: Long? = null,
    @ColumnInfo(name = "FK_TRACKING_FACTOR_COLLECTION") var fkTrackingFactorCollection: Long? = null
)
