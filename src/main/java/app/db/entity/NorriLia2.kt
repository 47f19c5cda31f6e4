/*
 * Maps product packs to TBL_DM_PRODUCT_PACK through Room, with no foreign keys or indices.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo

/**
 * Without an index, SRV_PK is neither unique nor quick to search: lookups by server key scan the
 * table, and duplicates can be stored.
 */
@Entity(
    tableName = NorriLia2.TABLE_NAME
)
class NorriLia2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "NAME") var name: String? = null,
    @ColumnInfo(name = "NUMBER") var number: String? = null,
    @ColumnInfo(name = "IS_DELETED", defaultValue = "0") var isDeleted: Int? = null,
    @ColumnInfo(name = "CAN_DETERMINE_QUANTITY") var canDetermineQuantity: Int? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null
) {
    companion object {
        const val TABLE_NAME = "TBL_DM_PRODUCT_PACK"
    }
}
