/*
 * Maps TBL_DM_SALES_OFFICE_CURRENCY_INF, linking a CyvoTro row to a Currency2 row, with a
 * soft-delete flag.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Both links are NO_ACTION, so neither the CyvoTro row nor the Currency2 row can be deleted while
 * a link names it. Setting IS_DELETED leaves the row in place, so the block stays.
 */
@Entity(
    foreignKeys = [
        ForeignKey(
            entity = CyvoTro::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SLOF"],
            onDelete = ForeignKey.NO_ACTION
        ),
        ForeignKey(
            entity = Currency2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_CRNCY"],
            onDelete = ForeignKey.NO_ACTION
        ),
    ],
    indices = [
        Index(value = ["FK_SLOF"]),
        Index(value = ["FK_CRNCY"]),
    ],
    tableName = "TBL_DM_SALES_OFFICE_CURRENCY_INF"
)
/**
 * There is no unique index on the pair, so the same office and currency pair can be stored twice.
 */
class SalesOfficeCurrencyInfo(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_SLOF") var fkSlof: Long? = null,
    @ColumnInfo(name = "FK_CRNCY") var fkCrncy: Long? = null,
    @ColumnInfo(name = "IS_DELETED", defaultValue = "0") var isDeleted: Int? = null
)
