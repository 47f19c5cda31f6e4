package app.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import app.db.entity.Customer2

/**
 * Rows here are removed through the cascade (onDelete = 5) when their Customer2 parent is deleted.
 */
@Entity(
    tableName = "TBL_DM_ACCOUNT_INFO",
    foreignKeys = [
        ForeignKey(
            entity = Customer2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_CUSTOMER"],
            onDelete = 5
        )
    ],
    indices = [
        Index("FK_CUSTOMER"),
    ]
)
class AccountInfoEntity {
}
