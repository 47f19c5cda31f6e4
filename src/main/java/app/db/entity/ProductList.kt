package app.db.entity

import androidx.room.Entity

/**
 * Deleting a list cascades into its product and customer link rows.
 */
@Entity(
    tableName = ProductList.TABLE_NAME
)
class ProductList {
    companion object {
        const val TABLE_NAME = "TBL_DM_PRODUCT_LIST"
    }
}
