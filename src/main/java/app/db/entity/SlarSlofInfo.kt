/*
 * Maps TBL_DM_SLAR_SLOF_INF, linking a SalesArea2 row to a CyvoTro row, with a default flag and a
 * soft-delete flag.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Both links are NO_ACTION and indexed, so a sales area or CyvoTro row named by a link cannot be
 * deleted.
 */
@Entity(
    foreignKeys = [
        ForeignKey(
            entity = SalesArea2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SLAR"],
            onDelete = ForeignKey.NO_ACTION
        ),
        ForeignKey(
            entity = CyvoTro::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SLOF"],
            onDelete = ForeignKey.NO_ACTION
        ),
    ],
    indices = [
        Index(value = ["FK_SLAR"]),
        Index(value = ["FK_SLOF"]),
    ],
    tableName = "TBL_DM_SLAR_SLOF_INF"
)
/**
 * IS_DEFAULT is an Int? stored per row. Nothing limits a sales area to one default link, and the
 * pair itself may repeat.
 */
class SlarSlofInfo(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_SLAR") var fkSlar: Long? = null,
    @ColumnInfo(name = "FK_SLOF") var fkSlof: Long? = null,
    @ColumnInfo(name = "IS_DEFAULT") var isDefault: Int? = null,
    @ColumnInfo(name = "IS_DELETED", defaultValue = "0") var isDeleted: Int? = null
)
