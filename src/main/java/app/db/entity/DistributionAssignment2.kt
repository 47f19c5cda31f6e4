/*
 * Room entity whose row ties together a MainBroker2, a TourEntity, a Store, a Plants row, a status
 * Lookup and a VehicleRepositoryDelivery2, plus vehicle, driver and delivery fields. Only the tour
 * link cascades. Deleting a TourEntity deletes its rows here, and through the cascade in
 * DistributionAssignmentExtraInfo it also deletes their extra info rows.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Each foreign key column has its own index, so parent deletes and joins do not scan this table.
 * The five non-tour keys use the default NO_ACTION, so deleting a referenced broker, store, plant,
 * status lookup or vehicle delivery row fails while a row here points at it. SRV_PK is unique, but
 * NULLs may repeat.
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
/**
 * HOT_SALES_AREA_REF and FK_DISTRIBUTION_SHIFT are plain nullable columns with no foreign key or
 * index. The database neither checks nor cascades them, and filtering on them scans the table.
 * HAS_TOLERANCE and DELIVERY_TYPE are stored as nullable Int with no range constraint.
 */
class DistributionAssignment2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "FK_MAIN_BROKER") var fkMainBroker: Long? = null,
    @ColumnInfo(name = "FK_TOUR") var fkTour: Long? = null,
    @ColumnInfo(name = "FK_STORE") var fkStore: Long? = null,
    @ColumnInfo(name = "FK_PLANT") var fkPlant: Long? = null,
    @ColumnInfo(name = "FK_LKP_STATUS") var fkLkpStatus: Long? = null,
    @ColumnInfo(name = "FK_VEHICLE_REPOSITORY_DELIVERY") var fkVehicleRepositoryDelivery: Long? = null,
    @ColumnInfo(name = "NUMBER") var number: String? = null,
    @ColumnInfo(name = "VEHICLE_NUMBER") var vehicleNumber: String? = null,
    @ColumnInfo(name = "DRIVER_NAME") var driverName: String? = null,
    @ColumnInfo(name = "DELIVER_DATE") var deliverDate: Long? = null,
    @ColumnInfo(name = "TRANSPORTATION_COMPANY") var transportationCompany: String? = null,
    @ColumnInfo(name = "HAS_TOLERANCE") var hasTolerance: Int? = null,
    @ColumnInfo(name = "VEHICLE_ID") var vehicleId: String? = null,
    @ColumnInfo(name = "DELIVERY_TYPE") var deliveryType: Int? = null,
    @ColumnInfo(name = "HOT_SALES_AREA_REF") var hotSalesAreaRef: Long? = null,
    @ColumnInfo(name = "FK_DISTRIBUTION_SHIFT") var fkDistributionShift: Long? = null
)
