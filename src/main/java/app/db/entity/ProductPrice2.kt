/*
 * Maps product prices to TBL_DM_PRODUCT_PRICE. Each row gives a FEE for one Product2 in one
 * measurement unit and currency, classed by a Lookup price type.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Only FK_PRODUCT cascades, so deleting a product drops its prices, while where foreign keys are
 * enforced a price type, unit or currency still referenced here cannot be deleted. No unique index
 * spans product, unit, currency and price type, so a query for one combination may return several
 * rows.
 */
@Entity(
    tableName = ProductPrice2.TABLE_NAME,
    indices = [
        Index("FK_LKP_PRICE_TYPE"),
        Index("FK_PRODUCT"),
        Index("FK_PRODUCT_UNIT"),
        Index("FK_CURRENCY"),
    ],
    foreignKeys = [
        ForeignKey(
            entity = Lookup::class,
            parentColumns = ["_id"],
            childColumns = ["FK_LKP_PRICE_TYPE"]
        ),
        ForeignKey(
            entity = Product2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PRODUCT"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = MeasurementUnit2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PRODUCT_UNIT"]
        ),
        ForeignKey(
            entity = Currency2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_CURRENCY"]
        )
    ]
)
/**
 * FEE is a Double, so exact money amounts are subject to binary rounding.
 */
class ProductPrice2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_LKP_PRICE_TYPE") var fkLkpPriceType: Long? = null,
    @ColumnInfo(name = "FK_PRODUCT") var fkProduct: Long? = null,
    @ColumnInfo(name = "FK_PRODUCT_UNIT") var fkProductUnit: Long? = null,
    @ColumnInfo(name = "FK_CURRENCY") var fkCurrency: Long? = null,
    @ColumnInfo(name = "FEE") var fee: Double? = null,
    @ColumnInfo(name = "DESCRIPTION") var description: String? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null
) {
    companion object {
        const val TABLE_NAME = "TBL_DM_PRODUCT_PRICE"
    }
}
