package app.db.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Stores go with their plant, and SRV_PK must be unique.
 */
@Entity(
    foreignKeys = [
        ForeignKey(
            entity = Plants::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PLANTS"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index(value = ["SRV_PK"], unique = true),
        Index(value = ["FK_PLANTS"]),
    ],
    tableName = "TBL_DM_STORE"
)
/**
 * Declares no fields.
 */
class Store {

}
