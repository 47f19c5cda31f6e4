package app.db.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * A measurement unit may appear only once per product, because that pair is unique. The composite
 * indexes begin with FK_PRDT, so lookups by product, by product and IS_MAIN, or by product and _id
 * can use an index.
 */
@Entity(
    foreignKeys = [
        ForeignKey(
            entity = MeasurementUnit2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_MEASUREMENT"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Product2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PRDT"],
            onDelete = ForeignKey.CASCADE
        ),
    ],
    indices = [
        Index(value = ["FK_MEASUREMENT", "FK_PRDT"], unique = true),
        Index(value = ["FK_PRDT"]),
        Index(value = ["FK_PRDT", "IS_MAIN"]),
        Index(value = ["FK_PRDT", "_id"]),
    ],
    tableName = "TBL_DM_PRDT_MEUN_INF"
)
/**
 * Declares no fields.
 */
class PrdtMeasurementInfo {

}
