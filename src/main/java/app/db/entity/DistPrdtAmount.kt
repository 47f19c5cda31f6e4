/*
 * Room entity for a quantity row under a DistributionProduct, tied to a MeasurementUnit2 row.
 * Deleting the product, or a DistributionAssignment2 that cascades into that product, also removes
 * these rows.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * MeasurementUnit2 has no onDelete, so with foreign keys enforced a unit still referenced here
 * cannot be deleted.
 */
@Entity(
    tableName = "TBL_DM_DIST_PRDT_AMOUNT",
    foreignKeys = [
        ForeignKey(entity = DistributionProduct::class, parentColumns = ["_id"], childColumns = ["FK_DIST_PRDT"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = MeasurementUnit2::class, parentColumns = ["_id"], childColumns = ["FK_MEUN"])],
    indices = [Index("FK_DIST_PRDT"), Index("FK_MEUN")]
)
class DistPrdtAmount(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_DIST_PRDT") var fkDistPrdt: Long? = null,
    @ColumnInfo(name = "FK_MEUN") var fkMeun: Long? = null,
    @ColumnInfo(name = "QUANTITY") var quantity: Double? = null,
    @ColumnInfo(name = "VEHICLE_REPOSITORY") var vehicleRepository: Int? = null
)
