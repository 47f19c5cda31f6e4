package app.db.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * No uniqueness, so a customer can be linked to the same list more than once. Rows cascade with
 * either side.
 */
@Entity(
    tableName = CustomerProductList.TABLE_NAME,
    indices = [
        Index("FK_PRODUCT_LIST"),
        Index("FK_CUSTOMER"),
    ],
    foreignKeys = [
        ForeignKey(
            entity = ProductList::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PRODUCT_LIST"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Customer2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_CUSTOMER"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
class CustomerProductList {
    companion object {
        const val TABLE_NAME = "TBL_DM_CUSTOMER_PRODUCT_LIST"
    }
}
