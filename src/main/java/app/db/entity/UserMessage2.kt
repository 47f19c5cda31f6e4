/*
 * Room entity for a message addressed to a User2, with a Lookup status. UserMessageAttachment rows
 * cascade from it, so deleting a user removes that user's messages and then their attachments.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * The unique pair (SRV_PK, FK_USER) lets one server message exist once per user, and rows with
 * either value null never collide. The separate FK_USER index serves lookups by user, because
 * FK_USER is not the leading column of the pair.
 */
@Entity(
    tableName = "TBL_DM_USER_MESSAGE",
    foreignKeys = [
        ForeignKey(entity = User2::class, parentColumns = ["_id"], childColumns = ["FK_USER"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = Lookup::class, parentColumns = ["_id"], childColumns = ["FK_STATUS"])],
    indices = [Index("SRV_PK", "FK_USER", unique = true), Index("FK_STATUS"), Index("FK_USER")]
)
class UserMessage2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "FK_USER") var fkUser: Long? = null,
    @ColumnInfo(name = "FK_STATUS") var fkStatus: Long? = null,
    @ColumnInfo(name = "TITLE") var title: String? = null,
    @ColumnInfo(name = "BODY") var body: String? = null,
    @ColumnInfo(name = "RECEIVE_DATE") var receiveDate: Long? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null,
    @ColumnInfo(name = "IMPORTANCE") var importance: String? = null
)
