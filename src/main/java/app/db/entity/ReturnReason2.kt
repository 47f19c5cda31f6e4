/*
 * Room table TBL_DM_RETURN_REASON of return reasons, each kept unique by SRV_PK and by CODE.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.Index

/**
 * Because CODE is unique, inserting a second reason with an existing non-null code fails under
 * Room's default abort strategy. Any number of rows may still have a NULL code.
 */
@Entity(
    tableName = "TBL_DM_RETURN_REASON",
    indices = [
        Index(value = ["SRV_PK"], unique = true),
        Index(value = ["CODE"], unique = true)
    ]
)
/**
 * STATE is a Long with no foreign key, so SQLite accepts any value in it.
 */
class ReturnReason2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "CODE") var code: String? = null,
    @ColumnInfo(name = "REASON") var reason: String? = null,
    @ColumnInfo(name = "STATE") var state: Long? = null,
    @ColumnInfo(name = "DESCRIPTION") var description: String? = null,
    @ColumnInfo(name = "IS_DELETED", defaultValue = "0") var isDeleted: Int? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null
)
