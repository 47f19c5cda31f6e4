/*
 * Room entity for one row of TBL_DM_CUSTOMER_SURVEY; every column except the local _id key is
 * nullable, so a row can be saved with only some fields known.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo

/**
 * Room assigns _id on insert while it is still 0; SRV_PK is a separate stored column.
 */
@Entity(tableName = "TBL_DM_CUSTOMER_SURVEY")
class GarlaToEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "NAME") var name: String? = null,
    @ColumnInfo(name = "TYPE") var typeValue: Int? = null,
    @ColumnInfo(name = "SUB_TYPE") var subType: Int? = null,
    @ColumnInfo(name = "ENTITY_TITLE") var entityTitle: String? = null,
    @ColumnInfo(name = "ENTITY_ID") var entityId: Int? = null,
    @ColumnInfo(name = "IS_ACTIVE") var isActive: Int? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null
)
