/*
 * Maps TBL_DM_SALES_TYPE: a named sales type with a server key, a soft-delete flag and a creation
 * date.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.Index

/**
 * SRV_PK is unique. ColdNonDefinitiveInvoice2 refers here through FK_SLTP with NO_ACTION, which
 * blocks deletion of a sales type in use.
 */
@Entity(
    indices = [
        Index(value = ["SRV_PK"], unique = true),
    ],
    tableName = "TBL_DM_SALES_TYPE"
)
class SalesType2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "NAME") var name: String? = null,
    @ColumnInfo(name = "IS_DELETED", defaultValue = "0") var isDeleted: Int? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null
)
