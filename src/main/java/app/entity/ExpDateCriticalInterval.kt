/*
 * Room entity for one row of critical expiry-date interval data: nullable FROM and TO bounds and a
 * color string. Callers must pass the id explicitly.
 */
package app.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "TBL_DM_PRODUCT_EXP_DATE_CRITICAL_INTERVAL")
data class ExpDateCriticalInterval(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    val id: Long,

    @ColumnInfo(name = "FROM")
    val from: Long?,
    @ColumnInfo(name = "TO")
    val to: Long?,
    @ColumnInfo(name = "COLOR")
    val color: String?
)
