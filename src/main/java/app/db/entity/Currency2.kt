package app.db.entity

import androidx.room.Entity
import androidx.room.Index

/**
 * TITLE and SRV_PK are both unique, so two currencies cannot share a title.
 */
@Entity(
    tableName = Currency2.TABLE_NAME,
    indices = [
        Index("TITLE", unique = true),
        Index("SRV_PK", unique = true)
    ]
)
class Currency2 {
    companion object {
        const val TABLE_NAME = "TBL_DM_CURRENCY"
    }
}
