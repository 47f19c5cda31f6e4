package app.db.entity

import androidx.room.Entity
import androidx.room.Index

/**
 * SRV_PK and CODE are both unique, so an insert repeating either value conflicts, even when the
 * other column differs.
 */
@Entity(
    tableName = "TBL_DM_RETURN_REASON",
    indices = [
        Index(value = ["SRV_PK"], unique = true),
        Index(value = ["CODE"], unique = true)
    ]
)
class ReturnReason2(
)
