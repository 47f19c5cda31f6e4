/*
 * Room entity linking a User2 to a CyvoTro row. Receipt2, as registrant, and UserSlofCsmrInfo both
 * reference it without cascading, so a row in use cannot be deleted while foreign keys are
 * enforced.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Neither link cascades, so the referenced CyvoTro and User2 rows are also protected from
 * deletion.
 */
@Entity(
    tableName = "TBL_DM_USER_SALE_OFFICE_INF",
    foreignKeys = [
        ForeignKey(entity = CyvoTro::class, parentColumns = ["_id"], childColumns = ["FK_SLOF"]),
        ForeignKey(entity = User2::class, parentColumns = ["_id"], childColumns = ["FK_USR"])
    ],
    indices = [Index("FK_SLOF"), Index("FK_USR")]
)
class UserCyvoTroInfo(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_SLOF") var fkSlof: Long? = null,
    @ColumnInfo(name = "FK_USR") var fkUsr: Long? = null,
    @ColumnInfo(name = "IS_DELETED", defaultValue = "0") var isDeleted: Int? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null
)
