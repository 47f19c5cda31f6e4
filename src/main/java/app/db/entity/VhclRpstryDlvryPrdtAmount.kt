/*
 * Maps a healthy and a waste quantity, in one MeasurementUnit2, for a
 * VehicleRepositoryDeliveryProduct2 row.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Deleting the product row, or the delivery or tour above it, deletes these amounts, while a
 * referenced MeasurementUnit2 can't be deleted. Nothing stops two rows for the same product and
 * unit.
 */
@Entity(
    tableName = "TBL_DM_VHCL_RPSTRY_DLVRY_PRDT_AMOUNT",
    indices = [
        Index(value = ["FK_VHCL_RPSTRY_DLVRY_PRDT"]),
        Index(value = ["FK_MEUN"])
    ],
    foreignKeys = [
        ForeignKey(
            entity = VehicleRepositoryDeliveryProduct2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_VHCL_RPSTRY_DLVRY_PRDT"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = MeasurementUnit2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_MEUN"]
        )
    ]
)
class VhclRpstryDlvryPrdtAmount(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_VHCL_RPSTRY_DLVRY_PRDT") var fkVhclRpstryDlvryPrdt: Long? = null,
    @ColumnInfo(name = "FK_MEUN") var fkMeun: Long? = null,
    @ColumnInfo(name = "HEALTHY_QUANTITY") var healthyQuantity: Double? = null,
    @ColumnInfo(name = "WASTE_QUANTITY") var wasteQuantity: Double? = null
)
