package app.db.entity

import androidx.room.Entity
import androidx.room.Index

/**
 * The server key is unique, so a second row with the same SRV_PK fails to insert under the default
 * conflict strategy.
 */
@Entity(
    tableName = "TBL_DM_TRACKING_FACTOR",
    indices = [
        Index(
            value = ["SRV_PK"],
            unique = true
        ),
    ]
)
class TrackingFactor2 {
}
