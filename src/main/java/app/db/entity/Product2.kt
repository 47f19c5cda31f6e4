package app.db.entity

import androidx.room.Entity
import androidx.room.Index

/**
 * SRV_PK is unique, so at most one local row per server key.
 */
@Entity(
    tableName = Product2.TABLE_NAME,
    indices = [
        Index("SRV_PK", unique = true),
        Index("IS_FREE"),
        Index("NAME"),
        Index("CODE")
    ]
)
class Product2 {
    companion object {
        const val TABLE_NAME = "TBL_DM_PRODUCT"
    }
}
