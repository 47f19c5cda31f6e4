/*
 * Maps TBL_GN_SYNC, rows that record an API_NAME and a SYNC_DATE for a user, a CyvoTro row and a
 * UserCyvoTroInfo row.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * No key cascades. A User2 row that has Sync rows cannot be deleted, even though its
 * LocationTracking2 and LocationTrackingSettingsLog rows would cascade.
 */
@Entity(
    tableName = "TBL_GN_SYNC",
    indices = [
        Index("FK_USR"),
        Index("FK_SLOF"),
        Index("FK_USRSLOF")
    ],
    foreignKeys = [
        ForeignKey(
            entity = User2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_USR"]
        ),
        ForeignKey(
            entity = CyvoTro::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SLOF"]
        ),
        ForeignKey(
            entity = UserCyvoTroInfo::class,
            parentColumns = ["_id"],
            childColumns = ["FK_USRSLOF"]
        )
    ]
)
/**
 * No unique index covers API_NAME together with the user columns, so each insert adds a new row
 * and never replaces an earlier one.
 */
class Sync(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_USR") var fkUsr: Long? = null,
    @ColumnInfo(name = "FK_SLOF") var fkSlof: Long? = null,
    @ColumnInfo(name = "FK_USRSLOF") var fkUsrslof: Long? = null,
    @ColumnInfo(name = "API_NAME") var apiName: String? = null,
    @ColumnInfo(name = "SYNC_DATE") var syncDate: Long? = null
)
