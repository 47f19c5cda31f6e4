package app.db.entity

import androidx.room.Entity

/**
 * No indices or keys are declared for this table.
 */
@Entity(
    tableName = ProductGroup.TABLE_NAME
)
class ProductGroup {
    companion object {
        const val TABLE_NAME = "TBL_DM_PRODUCT_GROUP"
    }
}
