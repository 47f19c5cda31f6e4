/*
 * Links a product, in a given measurement unit, to a product list in TBL_DM_PRDT_PRODUCT_LIST,
 * with a Double default quantity.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * All three keys CASCADE, so deleting the list, the unit or the product removes the entry. No
 * unique index covers the combination, so the same product and unit can appear in one list several
 * times. Each key is indexed, so the cascades find rows without a scan.
 */
@Entity(
    tableName = PrdtProductList.TABLE_NAME,
    indices = [
        Index("FK_PRODUCT_LIST"),
        Index("FK_MEASUREMENT_UNIT"),
        Index("FK_PRODUCT"),
    ],
    foreignKeys = [
        ForeignKey(
            entity = ProductList::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PRODUCT_LIST"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = MeasurementUnit2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_MEASUREMENT_UNIT"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Product2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PRODUCT"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
class PrdtProductList(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_PRODUCT_LIST") var fkProductList: Long? = null,
    @ColumnInfo(name = "FK_MEASUREMENT_UNIT") var fkMeasurementUnit: Long? = null,
    @ColumnInfo(name = "FK_PRODUCT") var fkProduct: Long? = null,
    @ColumnInfo(name = "DEFUALT_QUANTITY") var defualtQuantity: Double? = null
) {
    companion object {
        const val TABLE_NAME = "TBL_DM_PRDT_PRODUCT_LIST"
    }
}
