/*
 * Room entity pairing a CyvoTro row (FK_SLOF) with a Product2 row (FK_PRDT). Deleting either
 * parent deletes the pairing, and no unique index stops the same pair from being stored twice.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

@Entity(
    tableName = "TBL_DM_PRODUCT_SALES_OFFICE_INF",
    indices = [
        Index(
            value = ["FK_SLOF"]
        ),
        Index(
            value = ["FK_PRDT"]
        ),
    ],
    foreignKeys = [
        ForeignKey(
            entity = CyvoTro::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_SLOF"),
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Product2::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_PRDT"),
            onDelete = ForeignKey.CASCADE
        ),
    ]
)
/**
 * The defaultValue "0" is only a schema default. Room's insert binds every column, so inserting
 * with isDeleted null stores NULL, not 0.
 */
class ProductSalesOffice(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_SLOF") var fkSlof: Long? = null,
    @ColumnInfo(name = "FK_PRDT") var fkPrdt: Long? = null,
    @ColumnInfo(name = "IS_DELETED", defaultValue = "0") var isDeleted: Int? = null
)
