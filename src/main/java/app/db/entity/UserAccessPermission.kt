/*
 * Room entity joining a User2, an AccessPermission and a CyvoTro row, and storing an Int VALUE for
 * that combination.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * All three links cascade, so deleting any of the three parents removes the row. None of the
 * indices is unique, so the same user, permission and CyvoTro triple can be stored more than once.
 */
@Entity(
    tableName = "TBL_DM_USER_ACCESS_PERMISSION",
    foreignKeys = [
        ForeignKey(entity = User2::class, parentColumns = ["_id"], childColumns = ["FK_USER"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = AccessPermission::class, parentColumns = ["_id"], childColumns = ["FK_ACCESS_PERMISSION"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = CyvoTro::class, parentColumns = ["_id"], childColumns = ["FK_SLOF"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("FK_USER"), Index("FK_ACCESS_PERMISSION"), Index("FK_SLOF")]
)
class UserAccessPermission(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_USER") var fkUser: Long? = null,
    @ColumnInfo(name = "FK_ACCESS_PERMISSION") var fkAccessPermission: Long? = null,
    @ColumnInfo(name = "FK_SLOF") var fkSlof: Long? = null,
    @ColumnInfo(name = "VALUE") var value: Int? = null
)
