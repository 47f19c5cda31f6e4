/*
 * Maps currencies to TBL_DM_CURRENCY through Room, with no foreign keys.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.Index

/**
 * TITLE and SRV_PK are each unique, so two currencies with the same non-null title or server key
 * cannot both be stored. Rows where the column is null are not limited by that index.
 */
@Entity(
    tableName = Currency2.TABLE_NAME,
    indices = [
        Index("TITLE", unique = true),
        Index("SRV_PK", unique = true)
    ]
)
class Currency2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "TITLE") var title: String? = null,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "SYMBOL") var symbol: String? = null,
    @ColumnInfo(name = "IS_MAIN") var isMain: Int? = null,
    @ColumnInfo(name = "PRECISION") var precision: Int? = null,
    @ColumnInfo(name = "IS_DELETED", defaultValue = "0") var isDeleted: Int? = null
) {
    companion object {
        const val TABLE_NAME = "TBL_DM_CURRENCY"
    }
}
