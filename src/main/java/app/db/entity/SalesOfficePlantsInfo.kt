/*
 * Maps TBL_DM_SALES_OFFICE_PLANTS_INF, linking a CyvoTro row to a Plants row, with a soft-delete
 * flag.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Both links are NO_ACTION. Deleting a Plants row that a link names fails, even though that
 * plant's Store rows would otherwise cascade.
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
            entity = Plants::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PLANTS"],
            onDelete = ForeignKey.NO_ACTION
        ),
    ],
    indices = [
        Index(value = ["FK_SLOF"]),
        Index(value = ["FK_PLANTS"]),
    ],
    tableName = "TBL_DM_SALES_OFFICE_PLANTS_INF"
)
/**
 * There is no unique index on the pair, so the same office and plant pair can appear twice.
 * IS_DELETED keeps the row, and therefore the block, in place.
 */
class SalesOfficePlantsInfo(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_SLOF") var fkSlof: Long? = null,
    @ColumnInfo(name = "FK_PLANTS") var fkPlants: Long? = null,
    @ColumnInfo(name = "IS_DELETED", defaultValue = "0") var isDeleted: Int? = null
)
