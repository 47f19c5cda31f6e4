/*
 * Links customers to product lists in TBL_DM_CUSTOMER_PRODUCT_LIST, one row per link.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * No unique index covers the pair, so the same customer and list can be linked more than once.
 * Deleting either side removes the link through CASCADE, and each key column is indexed so those
 * cascades find rows without a scan.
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
class CustomerProductList(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_PRODUCT_LIST") var fkProductList: Long? = null,
    @ColumnInfo(name = "FK_CUSTOMER") var fkCustomer: Long? = null
) {
    companion object {
        const val TABLE_NAME = "TBL_DM_CUSTOMER_PRODUCT_LIST"
    }
}
