package app.db.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Each collection can reference up to five tracking factors in fixed slots. None of the keys
 * cascade, so a factor cannot be deleted while any slot uses it.
 */
@Entity(
    tableName = "TBL_DM_TRACKING_FACTOR_COLLECTION",
    indices = [
        Index(
            value = ["FK_FIRST_TRACKING_FACTOR"]
        ),
        Index(
            value = ["FK_SECOND_TRACKING_FACTOR"]
        ),
        Index(
            value = ["FK_THIRD_TRACKING_FACTOR"]
        ),
        Index(
            value = ["FK_FOURTH_TRACKING_FACTOR"]
        ),
        Index(
            value = ["FK_FIFTH_TRACKING_FACTOR"]
        ),
        Index(
            value = ["EXPIRATION_DATE_VALUE"]
        ),
    ],
    foreignKeys = [
        ForeignKey(
            entity = TrackingFactor2::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_FIRST_TRACKING_FACTOR"),
        ),
        ForeignKey(
            entity = TrackingFactor2::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_SECOND_TRACKING_FACTOR"),
        ),
        ForeignKey(
            entity = TrackingFactor2::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_THIRD_TRACKING_FACTOR"),
        ),
        ForeignKey(
            entity = TrackingFactor2::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_FOURTH_TRACKING_FACTOR"),
        ),
        ForeignKey(
            entity = TrackingFactor2::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_FIFTH_TRACKING_FACTOR"),
        ),
    ]
)
class TrackingFactorCollection2 {
}
