/*
 * Room table TBL_DM_CATEGORY with no indices or foreign keys. FK_LKP_TYPE and SRV_PK are plain
 * columns: SQLite accepts any value in them, and duplicates are allowed.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo

/**
 * IS_ACTIVE and IS_DEFAULT are Int flags with no schema default, unlike IS_DELETED.
 */
@Entity(tableName = "TBL_DM_CATEGORY")
class Category2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "NAME") var name: String? = null,
    @ColumnInfo(name = "IS_ACTIVE") var isActive: Int? = null,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "FK_LKP_TYPE") var fkLkpType: Long? = null,
    @ColumnInfo(name = "CODE") var code: String? = null,
    @ColumnInfo(name = "PRIORITY") var priority: Int? = null,
    @ColumnInfo(name = "IS_DELETED", defaultValue = "0") var isDeleted: Int? = null,
    @ColumnInfo(name = "IS_DEFAULT") var isDefault: Int? = null
)
