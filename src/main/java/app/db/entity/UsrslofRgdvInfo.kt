/*
 * Maps a link between a RegionalDivision2 row and a UserCyvoTroInfo row, with at most one row per
 * non-null pair.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * The unique pair index leads with FK_RGDV and also serves lookups by it, so only FK_USRSLOF gets
 * its own index. Neither key cascades, so a linked parent row can't be deleted.
 */
@Entity(
    tableName = "TBL_DM_USRSLOF_RGDV_INF",
    indices = [
        Index(value = ["FK_RGDV", "FK_USRSLOF"], unique = true),
        Index(value = ["FK_USRSLOF"])
    ],
    foreignKeys = [
        ForeignKey(
            entity = RegionalDivision2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_RGDV"]
        ),
        ForeignKey(
            entity = UserCyvoTroInfo::class,
            parentColumns = ["_id"],
            childColumns = ["FK_USRSLOF"]
        )
    ]
)
class UsrslofRgdvInfo(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_RGDV") var fkRgdv: Long? = null,
    @ColumnInfo(name = "FK_USRSLOF") var fkUsrslof: Long? = null,
    @ColumnInfo(name = "IS_DELETED", defaultValue = "0") var isDeleted: Int? = null
)
