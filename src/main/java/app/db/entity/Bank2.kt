package app.db.entity

import androidx.room.Entity
import androidx.room.Index

/**
 * SRV_PK and NAME are each unique, so two banks cannot share a name.
 */
@Entity(
    tableName = "TBL_DM_BANK",
    indices = [
        Index(value = ["SRV_PK"], unique = true),
        Index(value = ["NAME"], unique = true)
    ]
)
class Bank2(
)
