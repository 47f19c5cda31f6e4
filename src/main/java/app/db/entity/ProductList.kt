package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo

/**
 * Deleting a list cascades into its product and customer link rows.
 */
@Entity(
    tableName = ProductList.TABLE_NAME
)
class ProductList(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0
) {
    companion object {
        const val TABLE_NAME = "TBL_DM_PRODUCT_LIST"
    }
}
