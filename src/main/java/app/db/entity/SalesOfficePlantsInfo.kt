package app.db.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Both keys use NO_ACTION, so a linked sales office or plant cannot be deleted.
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
 * Declares no fields for its two key columns.
 */
class SalesOfficePlantsInfo {

}
