/*
 * Defines a lookup table that maps integer codes to shape text; medical specifications reference
 * it through FK_PHYSICAL_SHAPE.
 */
package app.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * CODE is unique, so each code has one row. VALUE is indexed for lookups by text.
 */
@Entity(
    tableName = "TBL_DM_PHYSICAL_SHAPE_LOOKUP",
    indices = [
        Index("CODE", unique = true),
        Index("VALUE")
    ]
)
/**
 * A new row defaults IS_DELETED to false, and VALUE may be null.
 */
data class PhysicalShapeLookupEntity(

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    val id: Long = 0,

    @ColumnInfo(name = "CODE")
    val code: Int,

    @ColumnInfo(name = "VALUE")
    val value: String?,

    @ColumnInfo(name = "IS_DELETED")
    val isDeleted: Boolean = false,
) {
    // Printed with the table and column names
    override fun toString(): String =
        "TBL_DM_PHYSICAL_SHAPE_LOOKUP(_id=$id, CODE=$code, VALUE=$value, IS_DELETED=$isDeleted)"
}
