package app.db.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Amounts cascade from their distribution product. A measurement unit still in use cannot be
 * deleted.
 */
@Entity(
    tableName = "TBL_DM_DIST_PRDT_AMOUNT",
    foreignKeys = [
        ForeignKey(entity = DistributionProduct::class, parentColumns = ["_id"], childColumns = ["FK_DIST_PRDT"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = MeasurementUnit2::class, parentColumns = ["_id"], childColumns = ["FK_MEUN"])],
    indices = [Index("FK_DIST_PRDT"), Index("FK_MEUN")]
)
class DistPrdtAmount
