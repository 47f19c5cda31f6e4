/*
 * Maps product barcodes to TBL_DM_PRODUCT_BARCODE, with any number of barcodes per Product2.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * BARCODE is unique, so one scanned non-null code matches at most one row. Deleting the product
 * removes its barcodes through CASCADE. UNIT_ID has no constraint.
 */
@Entity(
    tableName = ProductBarcode.TABLE_NAME,
    indices = [
        Index("FK_PRDT"),
        Index("BARCODE", unique = true)
    ],
    foreignKeys = [
        ForeignKey(
            entity = Product2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PRDT"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
class ProductBarcode(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_PRDT") var fkPrdt: Long? = null,
    @ColumnInfo(name = "BARCODE") var barcode: String? = null,
    @ColumnInfo(name = "UNIT_ID") var unitId: Long? = null
) {
    companion object {
        const val TABLE_NAME = "TBL_DM_PRODUCT_BARCODE"
    }
}
