/*
 * Maps product master rows to TBL_DM_PRODUCT. Prices, barcodes, attachments, plant-store links,
 * list entries and LormeLix rows reference its _id.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.Index

/**
 * Besides the unique SRV_PK, IS_FREE, NAME and CODE each get a plain index, so equality filters
 * and sorts on them avoid a full scan. A LIKE pattern that starts with a wildcard still scans the
 * table.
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
/**
 * STOCK is stored as text, while STOCK_DATE is a Long. Deleting a product cascades to its
 * barcodes, attachments, plant-store links, list entries and prices, but where foreign keys are
 * enforced, a LormeLix row that references it blocks the delete.
 */
class Product2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "IS_FREE") var isFree: Int? = null,
    @ColumnInfo(name = "NAME") var name: String? = null,
    @ColumnInfo(name = "CODE") var code: String? = null,
    @ColumnInfo(name = "STOCK") var stock: String? = null,
    @ColumnInfo(name = "STOCK_DATE") var stockDate: Long? = null,
    @ColumnInfo(name = "IMAGES_LAST_FETCH_DATE") var imagesLastFetchDate: Long? = null,
    @ColumnInfo(name = "SECOND_CODE") var secondCode: String? = null,
    @ColumnInfo(name = "INVOICE_PRIORITY") var invoicePriority: Int? = null,
    @ColumnInfo(name = "ORDER_PRIORITY") var orderPriority: Int? = null,
    @ColumnInfo(name = "PRODUCT_SUSPENDED") var productSuspended: Int? = null,
    @ColumnInfo(name = "DEFINITION_DATE") var definitionDate: Long? = null,
    @ColumnInfo(name = "LATIN_NAME") var latinName: String? = null,
    @ColumnInfo(name = "USER_CAN_INSERT_TRACKING_FACTOR") var userCanInsertTrackingFactor: Int? = null,
    @ColumnInfo(name = "IS_DELETED", defaultValue = "0") var isDeleted: Int? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null
) {
    companion object {
        const val TABLE_NAME = "TBL_DM_PRODUCT"
    }
}
