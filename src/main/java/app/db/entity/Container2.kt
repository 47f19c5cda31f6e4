/*
 * Maps TBL_DM_CONTAINER: a named, coded container with a fee and a ratio, linked to its unit and
 * main container only by server keys.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo

@Entity(
    tableName = "TBL_DM_CONTAINER"
)
/**
 * There is no index or foreign key, so SRV_PK may repeat, and UNIT_SRV_PK and
 * MAIN_CONTAINER_SRV_PK are not checked against any table.
 */
class Container2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "NAME") var name: String? = null,
    @ColumnInfo(name = "CODE") var code: String? = null,
    @ColumnInfo(name = "UNIT_SRV_PK") var unitSrvPk: Long? = null,
    @ColumnInfo(name = "FEE") var fee: Double? = null,
    @ColumnInfo(name = "MAIN_CONTAINER_SRV_PK") var mainContainerSrvPk: Long? = null,
    @ColumnInfo(name = "RATIO") var ratio: Double? = null,
    @ColumnInfo(name = "IS_DELETED", defaultValue = "0") var isDeleted: Int? = null
)
