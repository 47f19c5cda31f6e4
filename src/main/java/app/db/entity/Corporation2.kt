package app.db.entity

import androidx.room.Entity
import androidx.room.Index

/**
 * SRV_PK unique: one local row per server key.
 */
@Entity(
    tableName = Corporation2.TABLE_NAME,
    indices = [
        Index("SRV_PK", unique = true)
    ]
)
class Corporation2 {
    companion object {
        const val TABLE_NAME = "TBL_DM_CORPORATION"
    }
}
