/*
 * Room entity linking a Product2 to a MeasurementUnit2 through FK_PRODUCT and FK_PRODUCT_UNIT.
 * Deleting the product deletes the row. Deleting a MeasurementUnit2 still referenced here fails
 * under the default NO_ACTION rule. Both columns are indexed for these checks.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

@Entity(
    tableName = "TBL_DM_PRODUCT_QUOTAS",
    indices = [
        Index(
            value = ["FK_PRODUCT"]
        ),
        Index(
            value = ["FK_PRODUCT_UNIT"]
        ),
    ],
    foreignKeys = [
        ForeignKey(
            entity = Product2::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_PRODUCT"),
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = MeasurementUnit2::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_PRODUCT_UNIT")
        ),
    ]
)
class ProductQuota2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_PRODUCT") var fkProduct: Long? = null,
    @ColumnInfo(name = "FK_PRODUCT_UNIT") var fkProductUnit: Long? = null
)
